/*
 * Drives the splash screen through its loading outcomes. Online, it opens the index with the
 * served pages and index, saves both for offline use and starts the download service. Offline, it
 * falls back to the saved copy, or shows an error dialog whose positive button retries. A server
 * error shows the failed response, and the negative button finishes the splash. The last test
 * checks that the like link opens a browser page once.
 */
package com.Garbemex.AlQuranReaderIP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;

public class SplashActivityTest extends AppTest {

    @Test
    public void onlineLoadsTheBookStoresItStartsTheDownloadsAndOpensTheIndex() throws Exception {
	SplashActivity splash = start(SplashActivity.class, null);
	Intent opened = started(BookIndexActivity.class);
	// The index activity gets the page list under "data" and the index under "indexes", the same
	// strings asserted as stored just below.
	assertEquals(pages, opened.getStringExtra("data"));
	assertEquals(index, opened.getStringExtra("indexes"));
	assertEquals(pages, data.GetOfflineData());
	assertEquals(index, data.GetofflineIndexes());
	Intent service = shadowOf(app).getNextStartedService();
	assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
	assertEquals(pages, service.getStringExtra(DownloadService.WEB_DATA));
	assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineUsesTheStoredCopy() throws Exception {
	data.StoreDataForoffline(pages, index);
	// The copy is stored before going offline, so the splash reads it instead of the network.
	setOnline(false);
	start(SplashActivity.class, null);
	Intent opened = started(BookIndexActivity.class);
	assertEquals(pages, opened.getStringExtra("data"));
	assertEquals(index, opened.getStringExtra("indexes"));
    }

    @Test
    public void offlineWithoutStoredCopyShowsTheErrorDialogAndRetryLoads() throws Exception {
	setOnline(false);
	start(SplashActivity.class, null);
	// The dialog appears asynchronously, so the test idles until it exists.
	assertTrue(idleUntil(() -> alert() != null));
	assertEquals(app.getString(R.string.Empty_data_msg), message(alert()));
	// Back online before the click, so the retry load succeeds and the index opens.
	setOnline(true);
	click(alert(), AlertDialog.BUTTON_POSITIVE);
	assertNotNull(started(BookIndexActivity.class));
    }

    @Test
    public void serverErrorShowsTheFailedResponseAndCancelCloses() throws Exception {
	// With the index link's path removed, the server answers 404. The dialog shows "Error" with
	// that status, and nothing is stored, leaving the offline data at "Empty".
	served.remove(path(app.getString(R.string.index_link)));
	SplashActivity splash = start(SplashActivity.class, null);
	assertTrue(idleUntil(() -> alert() != null));
	String shown = message(alert()).toString();
	assertTrue(shown, shown.contains("Error") && shown.contains("404"));
	assertEquals("Empty", data.GetOfflineData());
	click(alert(), AlertDialog.BUTTON_NEGATIVE);
	assertTrue(splash.isFinishing());
    }

    @Test
    public void likeLinkOpensThePageOnce() throws Exception {
	SplashActivity splash = start(SplashActivity.class, null);
	splash.findViewById(R.id.clickfb).performClick();
	Intent browser = shadowOf(splash).getNextStartedActivity();
	// Another started activity may be ahead of the browser intent in the queue, so one more is
	// taken if the first is not ACTION_VIEW.
	if (!Intent.ACTION_VIEW.equals(browser.getAction())) browser = shadowOf(splash).getNextStartedActivity();
	assertTrue(browser.getDataString().startsWith("https://www.facebook.com/"));
	// After one click the link is no longer clickable, and the splash still goes on to the index.
	assertFalse(splash.findViewById(R.id.clickfb).isClickable());
	assertNotNull(started(BookIndexActivity.class));
    }
}
