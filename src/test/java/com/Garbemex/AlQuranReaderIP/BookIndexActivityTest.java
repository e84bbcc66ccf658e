/*
 * Drives BookIndexActivity through its index list, bookmark and jump dialogs, drop-down menu and
 * Back dialogs, then checks which page BookShowActivity is asked to open, what was downloaded and
 * what was stored. Stored page numbers are one-based while the PageNo extra is zero-based, so a
 * surah or bookmark on page n opens index n - 1.
 */
package com.Garbemex.AlQuranReaderIP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Garbemex.ImageDownloaderUtils.MemoryData;
import com.Garbemex.Objects.BookMark;

import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BookIndexActivityTest extends AppTest {

    private BookIndexActivity open() {
	return start(BookIndexActivity.class, bookIntent());
    }

    private static void tap(ListView list, int position) {
	// Builds a fresh row view and uses the position as the id, as a tap would.
	list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	idle();
    }

    private int openedPage() throws Exception {
	// Besides the page, the opened book must carry the full pages JSON; -1 means no PageNo extra
	// was sent.
	Intent book = started(BookShowActivity.class);
	assertEquals(pages, book.getStringExtra("data"));
	return book.getIntExtra("PageNo", -1);
    }

    @Test
    public void showsTheSurahRows() {
	ListView list = open().findViewById(R.id.indexlistview);
	assertEquals(3, list.getAdapter().getCount());
	View row = list.getAdapter().getView(1, null, list);
	// Rows read "id. name", then "verses Verses, translation", then the Arabic name.
	assertEquals("2. Al-Baqarah", ((TextView) row.findViewById(R.id.surahNameEng)).getText().toString());
	assertEquals("286 Verses, The Cow", ((TextView) row.findViewById(R.id.surahNametrans)).getText().toString());
	assertEquals("البقرة", ((TextView) row.findViewById(R.id.surahNameArabic)).getText().toString());
    }

    @Test
    public void opensACachedSurahAtItsPage() throws Exception {
	// Page 2 is already cached, so tapping its surah opens index 1 with no request for the image,
	// and the index list is kept both in SessionManager and in stored data.
	cache(url(2), png(2, 60, 90));
	tap(open().findViewById(R.id.indexlistview), 1);
	assertEquals(1, openedPage());
	assertEquals(3, SessionManager.getIndexlist().size());
	assertEquals(4, data.getIndexList().get(2).getPageNo());
	assertFalse(requests.contains(path(url(2))));
    }

    @Test
    public void downloadsAnUncachedSurahThenOpensItsPage() throws Exception {
	// The third surah starts on page 4, which is not cached, so the tap downloads it, caches it
	// and stores its submit time before opening index 3.
	tap(open().findViewById(R.id.indexlistview), 2);
	assertEquals(3, openedPage());
	assertTrue(new MemoryData(app).isImagePresent(url(4)));
	assertEquals(data.timeInMilliSec("2014-05-01 10:00:00"), data.getSubmiteDate(url(4)));
    }

    @Test
    public void offlineShowsTheErrorDialogAndRetryDownloads() throws Exception {
	BookIndexActivity activity = open();
	// Offline, the tap shows the empty-data alert; back online, its positive button retries the
	// download and opens index 0.
	setOnline(false);
	tap(activity.findViewById(R.id.indexlistview), 0);
	assertEquals(app.getString(R.string.Empty_data_msg), message(alert()));
	setOnline(true);
	click(alert(), AlertDialog.BUTTON_POSITIVE);
	assertEquals(0, openedPage());
    }

    @Test
    public void aPageSubmittedAgainIsFetchedAgain() throws Exception {
	// The cache holds the wrong image under an older stored time; the served, later time counts as
	// an update, so page 1 is fetched and its bytes replace the file.
	cache(url(1), png(3, 60, 90));
	data.setSubmiteDate(url(1), data.timeInMilliSec("2014-01-01 10:00:00"));
	tap(open().findViewById(R.id.indexlistview), 0);
	assertEquals(0, openedPage());
	assertTrue(requests.contains(path(url(1))));
	assertArrayEquals(png(1, 60, 90), Files.readAllBytes(new MemoryData(app).getimageFile(url(1)).toPath()));
    }

    /**
     * Only page numbers are set, in the order given.
     */
    private void storeBookmarks(int... pageNos) {
	ArrayList<BookMark> list = new ArrayList<BookMark>();
	for (int page : pageNos) {
	    BookMark mark = new BookMark();
	    mark.setPageNo(page);
	    list.add(mark);
	}
	data.storeBookmarklist(list);
    }

    @Test
    public void bookmarksOpenFromTheTopBarAndTheDropDown() throws Exception {
	// Rows keep stored order: row 0 is page 3, opening index 2, and row 1 is page 2, opening index
	// 1; the bar button and the drop-down entry open the same list.
	storeBookmarks(3, 2);
	BookIndexActivity activity = open();
	activity.findViewById(R.id.topbar_bookmark_btn).performClick();
	tap(dialog().findViewById(R.id.bookmark_listview), 0);
	assertEquals(2, openedPage());
	activity.findViewById(R.id.topbar_more_btn).performClick();
	activity.findViewById(R.id.dropdown_bookmark_btn).performClick();
	tap(dialog().findViewById(R.id.bookmark_listview), 1);
	assertEquals(1, openedPage());
    }

    @Test
    public void bookmarksAreRemovedAfterConfirmingAndAnEmptyListToasts() {
	storeBookmarks(3, 2);
	BookIndexActivity activity = open();
	activity.findViewById(R.id.topbar_bookmark_btn).performClick();
	Dialog bookmarks = dialog();
	ListView list = bookmarks.findViewById(R.id.bookmark_listview);
	list.getAdapter().getView(0, null, list).findViewById(R.id.bookmark_remove_btn).performClick();
	// Declining keeps both; confirming then removes row 0, leaving page 2 first.
	click(alert(), AlertDialog.BUTTON_NEGATIVE);
	assertEquals(2, data.getBookMarkList().size());
	list.getAdapter().getView(0, null, list).findViewById(R.id.bookmark_remove_btn).performClick();
	click(alert(), AlertDialog.BUTTON_POSITIVE);
	assertEquals(2, data.getBookMarkList().get(0).getPageNo());
	// A long press also asks first; removing the last bookmark closes the dialog, and asking again
	// on an empty list only toasts.
	list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
	click(alert(), AlertDialog.BUTTON_POSITIVE);
	assertTrue(data.getBookMarkList().isEmpty());
	assertFalse(bookmarks.isShowing());
	activity.findViewById(R.id.topbar_bookmark_btn).performClick();
	assertEquals("book mark list is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jumpToPageGoesClampsAndIgnoresEmptyInput() throws Exception {
	BookIndexActivity activity = open();
	activity.findViewById(R.id.topbar_pageJump_btn).performClick();
	Dialog jump = dialog();
	// With empty input Go does nothing: the dialog stays and no activity starts.
	click(jump, R.id.jump_gobtn);
	assertTrue(jump.isShowing());
	assertNull(shadowOf(app).getNextStartedActivity());
	((EditText) jump.findViewById(R.id.jump_inputbox)).setText("2");
	click(jump, R.id.jump_gobtn);
	assertEquals(1, openedPage());
	activity.findViewById(R.id.topbar_pageJump_btn).performClick();
	((EditText) dialog().findViewById(R.id.jump_inputbox)).setText("99");
	click(dialog(), R.id.jump_gobtn);
	assertEquals(3, openedPage());
	assertEquals("Book last index is 3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dropDownOpensTheStoreAndWebLinks() {
	BookIndexActivity activity = open();
	View menu = activity.findViewById(R.id.dropdown_layout);
	// Menu opens the drop-down; each entry then starts a view intent whose data begins with its
	// link prefix and hides the drop-down again.
	activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
	assertEquals(View.VISIBLE, menu.getVisibility());
	int[] buttons = {R.id.dropdown_Rate_us_btn, R.id.dropdown_moreapp_btn, R.id.dropdown_Like_us_btn};
	String[] links = {"market://details?id=" + app.getPackageName(), "market://search?q=pub:", "https://www.facebook.com/"};
	for (int i = 0; i < buttons.length; i++) {
	    activity.findViewById(buttons[i]).performClick();
	    assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith(links[i]));
	    assertEquals(View.GONE, menu.getVisibility());
	}
    }

    private static Dialog back(BookIndexActivity activity) {
	// Sends Back to the activity and returns whichever dialog it showed.
	activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	return dialog();
    }

    @Test
    public void backAsksToRateUntilAnsweredThenToExit() {
	BookIndexActivity activity = open();
	// Later leaves the rating unanswered: the next Back in the same activity asks to exit, yet a
	// fresh activity asks to rate again.
	click(back(activity), R.id.later);
	Dialog exit = back(activity);
	click(exit, R.id.ExitDialog_No_btn);
	assertFalse(exit.isShowing() || activity.isFinishing());
	activity = open();
	assertTrue(back(activity).findViewById(R.id.rateapp) != null);
	// Never answers it for good, so later activities go straight to the exit dialog, whose Yes
	// finishes the activity.
	click(dialog(), R.id.never);
	activity = open();
	click(back(activity), R.id.ExitDialog_Yes_btn);
	assertTrue(activity.isFinishing());
	assertTrue(back(open()).findViewById(R.id.ExitDialog_Yes_btn) != null);
    }

    @Test
    public void rateAppOpensTheStoreAndEndsTheRateDialog() {
	BookIndexActivity activity = open();
	click(back(activity), R.id.rateapp);
	// Rating opens the app's store page and also counts as answered.
	assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
	assertTrue(back(open()).findViewById(R.id.ExitDialog_Yes_btn) != null);
    }
}
