/*
 * Tests the download service by handling its intents synchronously through a Robolectric
 * IntentService controller. A first pass caches the page images it can fetch, broadcasts one
 * result entry per page and records the failed pages, then queues a retry start carrying
 * MISSING_DATA. A second pass, with the page now served, clears the errors and stops the service.
 * The other test seeds the cache and submit dates and checks that exactly one page is requested
 * again.
 */
package com.Garbemex.AlQuranReaderIP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.Garbemex.ImageDownloaderUtils.MemoryData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DownloadServiceTest extends AppTest {

    @Test
    public void cachesPagesRetriesTheFailedOnesThenStops() throws Exception {
	// Taking page 3 off the served set makes its fetch fail, so the first result array holds its
	// URL where the other pages hold "Done".
	served.remove(path(url(3)));
	start(BookIndexActivity.class, bookIntent());
	List<String[]> results = new ArrayList<String[]>();
	// Only final broadcasts are kept (IS_UPDATING false; a missing extra counts as true), so
	// results.get(0) is the first pass and results.get(1) is the retry.
	app.registerReceiver(new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
		if (!intent.getBooleanExtra(DownloadService.IS_UPDATING, true)) {
		    results.add(intent.getStringArrayExtra(DownloadService.RESULTS));
		}
	    }
	}, new IntentFilter(DownloadServiceReciver.My_Notification));

	data.startdownloadingservice(app, pages);
	// The started intent is handled on this thread; idle() then runs the main looper so queued
	// broadcasts reach the receiver before the asserts.
	Robolectric.buildIntentService(DownloadService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
	idle();
	MemoryData memory = new MemoryData(app);
	assertTrue(memory.isImagePresent(url(1)) && memory.isImagePresent(url(4)));
	assertArrayEquals(new String[] {"Done", "Done", url(3), "Done"}, results.get(0));
	assertEquals(url(3), data.getDownloadingErrors().get(0).getPageImageUrl());

	// After a failed page the service queues exactly one more start of itself, carrying
	// MISSING_DATA instead of page data; the null check below shows no second start is queued.
	Intent retry = shadowOf(app).getNextStartedService();
	assertEquals(DownloadService.MISSING_DATA, retry.getStringExtra(DownloadService.WEB_DATA));
	assertNull(shadowOf(app).getNextStartedService());
	served.put(path(url(3)), png(3, 60, 90));
	// The retry covers only the failed page, so its result array has a single "Done"; a stop
	// request for DownloadService with no further start ends the retries.
	Robolectric.buildIntentService(DownloadService.class, retry).create().handleIntent();
	idle();
	assertArrayEquals(new String[] {"Done"}, results.get(1));
	assertTrue(data.getDownloadingErrors().isEmpty());
	assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void refetchesOnlyOutdatedCachedPages() throws Exception {
	// All four pages are cached with the same image; page 2 gets the earlier submit date and pages
	// 1, 3 and 4 the later one.
	for (int i = 1; i <= 4; i++) {
	    cache(url(i), png(1, 60, 90));
	    data.setSubmiteDate(url(i), data.timeInMilliSec(i == 2 ? "2014-01-01 10:00:00" : "2014-05-01 10:00:00"));
	}
	Intent intent = new Intent(app, DownloadService.class).putExtra(DownloadService.WEB_DATA, pages);
	Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent();
	// No idle() is needed here because only the outgoing request list is checked.
	assertEquals(1, requests.size());
	assertEquals(path(url(2)), requests.get(0));
    }
}
