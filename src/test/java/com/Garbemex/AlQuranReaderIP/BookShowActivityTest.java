/*
 * Runs BookShowActivity on the pages JSON and a zero-based PageNo, and checks its CurlView by
 * current index and by colours drawn, through swipes, rotation, landscape two-page mode, pending
 * and offline downloads and the top bar's bookmark, jump and bookmark-list buttons.
 */
package com.Garbemex.AlQuranReaderIP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.Garbemex.Objects.BookMark;
import com.Garbemex.curlpageutils.CurlView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookShowActivityTest extends AppTest {

    private BookShowActivity open(int pageNo) {
	return start(BookShowActivity.class, new Intent().putExtra("data", pages).putExtra("PageNo", pageNo));
    }

    private void cacheAll() throws Exception {
	// Caches all four images, so the view shows them without downloading.
	for (int i = 1; i <= 4; i++) cache(url(i), png(i, 60, 90));
    }

    private static CurlView curl(BookShowActivity activity) {
	return activity.findViewById(R.id.curl_view);
    }

    /** A horizontal swipe across the middle of the view, by the given fraction of its width. */
    private static void swipe(CurlView view, float by) {
	// Starts at 80% of the width for a leftward swipe and 20% for a rightward one, so half a width
	// stays inside the view; example: on 480 wide, by -0.5 goes from 384 to 144, dx -240, past the
	// width/10 threshold with no vertical move.
	float from = view.getWidth() * (by < 0 ? 0.8f : 0.2f), y = view.getHeight() / 2f;
	long now = SystemClock.uptimeMillis();
	view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
	view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, from + by * view.getWidth(), y, 0));
	idle();
    }

    @Test
    public void showsTheProvidersPagesAndSwipesUpToTheLastOne() throws Exception {
	cacheAll();
	CurlView view = curl(open(2));
	assertEquals(COLORS[2], pixel(view, 0.5f));
	swipe(view, -0.5f);
	assertEquals(3, view.getCurrentIndex());
	assertEquals(COLORS[3], pixel(view, 0.5f));
	// Index 3 is the last of four pages and a further swipe leaves it there, so turning past the
	// last page is off.
	swipe(view, -0.5f);
	assertEquals(3, view.getCurrentIndex());
	swipe(view, 0.5f);
	swipe(view, 0.5f);
	// Two rightward swipes go back from index 3 to 1.
	assertEquals(COLORS[1], pixel(view, 0.5f));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTwoPages() throws Exception {
	cacheAll();
	// In landscape two pages show, the left one at index - 1: PageNo 1 puts page 1 on the left
	// half and page 2 on the right.
	CurlView view = curl(open(1));
	assertEquals(COLORS[0], pixel(view, 0.25f));
	assertEquals(COLORS[1], pixel(view, 0.75f));
    }

    @Test
    @Config(qualifiers = "land")
    public void twoDownloadingPagesLeaveNoProgressDialogUp() throws Exception {
	CurlView view = curl(open(1));
	// Nothing is cached, so both halves download; the wait ends only once both are drawn and no
	// dialog, progress or other, is still showing.
	assertTrue(idleUntil(() -> pixel(view, 0.25f) == COLORS[0] && pixel(view, 0.75f) == COLORS[1]
		&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
    }

    @Test
    public void noTurnWhileAPageDownloadsThenItShows() throws Exception {
	cache(url(2), png(2, 60, 90));
	// Page 2 is cached but page 1 is not, and the gate holds its download, so the swipe is ignored
	// while it is pending.
	gate = new CountDownLatch(1);
	CurlView view = curl(open(0));
	swipe(view, -0.5f);
	assertEquals(0, view.getCurrentIndex());
	gate.countDown();
	// Once released, the page draws and swipes turn again.
	assertTrue(idleUntil(() -> pixel(view, 0.5f) == COLORS[0]));
	swipe(view, -0.5f);
	assertEquals(1, view.getCurrentIndex());
    }

    @Test
    public void offlineShowsTheErrorDialogAndCancelClosesTheBook() {
	setOnline(false);
	BookShowActivity activity = open(0);
	idle();
	assertEquals(app.getString(R.string.Empty_data_msg), message(alert()));
	// The alert's negative button closes the book.
	click(alert(), AlertDialog.BUTTON_NEGATIVE);
	assertTrue(activity.isFinishing());
    }

    @Test
    public void topBarBookmarksOnceJumpsAndOpensABookmark() throws Exception {
	cacheAll();
	BookShowActivity activity = open(1);
	View bar = activity.findViewById(R.id.topactionbar_container);
	activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
	assertEquals(View.VISIBLE, bar.getVisibility());
	// The top bar hides itself again within three seconds of being shown.
	shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	assertEquals(View.GONE, bar.getVisibility());
	activity.findViewById(R.id.page_bookmark).performClick();
	// Bookmarking the same page twice stores it once, as one-based page 2 for index 1.
	activity.findViewById(R.id.page_bookmark).performClick();
	assertEquals("Page BookMarked.", ShadowToast.getTextOfLatestToast());
	ArrayList<BookMark> marks = data.getBookMarkList();
	assertEquals(1, marks.size());
	assertEquals(2, marks.get(0).getPageNo());

	// With one surah at page 4, input 3 is in range and moves the view to index 2.
	SessionManager.setIndexlist(surahsAt(4));
	activity.findViewById(R.id.page_jumpto).performClick();
	((EditText) dialog().findViewById(R.id.jump_inputbox)).setText("3");
	click(dialog(), R.id.jump_gobtn);
	assertEquals(2, curl(activity).getCurrentIndex());

	activity.findViewById(R.id.goto_bookmark).performClick();
	ListView list = dialog().findViewById(R.id.bookmark_listview);
	// Choosing a bookmark starts a new BookShowActivity on its index with the same pages JSON.
	list.performItemClick(null, 0, 0);
	Intent again = started(BookShowActivity.class);
	assertEquals(1, again.getIntExtra("PageNo", -1));
	assertEquals(pages, again.getStringExtra("data"));
    }

    @Test
    public void rotationKeepsThePage() throws Exception {
	cacheAll();
	ActivityController<BookShowActivity> controller = Robolectric.buildActivity(BookShowActivity.class,
		new Intent().putExtra("data", pages).putExtra("PageNo", 0)).setup();
	swipe(curl(controller.get()), -0.5f);
	// Recreating after a swipe to index 1 must keep index 1.
	controller.recreate();
	idle();
	assertEquals(1, curl(controller.get()).getCurrentIndex());
    }
}
