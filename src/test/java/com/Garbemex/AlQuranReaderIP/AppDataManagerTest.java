/*
 * Checks AppDataManager's stored lists, submit-time parsing and image decoding, plus the jump
 * dialog's page clamping, using the book data and server set up in AppTest.
 */
package com.Garbemex.AlQuranReaderIP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.Garbemex.Objects.PageData;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppDataManagerTest extends AppTest {

    @Test
    public void storesKeepTheirListsAndAShorterListClearsALongerOne() {
	// A fresh store reports "Empty" before any page data is saved.
	assertEquals("Empty", data.GetOfflineData());
	data.setIndexList(surahsAt(1, 2, 4));
	// The second, shorter list must replace the first outright: one entry, page 7, with nothing
	// left over from the longer list.
	data.setIndexList(surahsAt(7));
	assertEquals(1, data.getIndexList().size());
	assertEquals(7, data.getIndexList().get(0).getPageNo());
	ArrayList<PageData> failed = data.getpageDatalist(pages);
	data.setDownloadingErrors(failed);
	// subList(2, 3) keeps only the third page, so the stored list shrinks to page ID 3 with its
	// URL and submit time intact.
	data.setDownloadingErrors(new ArrayList<PageData>(failed.subList(2, 3)));
	ArrayList<PageData> stored = data.getDownloadingErrors();
	assertEquals(1, stored.size());
	assertEquals(3, stored.get(0).getPageID());
	assertEquals(url(3), stored.get(0).getPageImageUrl());
	assertEquals("2014-05-01 10:00:00", stored.get(0).getSubmitedDate());
    }

    @Test
    public void onlyALaterParsableSubmitDateIsAnUpdate() {
	Calendar may = Calendar.getInstance();
	may.clear();
	may.set(2014, Calendar.MAY, 1, 10, 0, 0);
	assertEquals(may.getTimeInMillis(), data.timeInMilliSec("2014-05-01 10:00:00"));
	// A string not in the yyyy-MM-dd HH:mm:ss form parses to 0.
	assertEquals(0, data.timeInMilliSec("1 May 2014"));
	// An update needs a stored time for that URL and a parsable submit time strictly later than
	// it; equal, garbled or unknown-URL cases stay false.
	assertFalse(data.isImageUpdate("2014-05-01 10:00:00", url(1)));
	data.setSubmiteDate(url(1), may.getTimeInMillis());
	assertFalse(data.isImageUpdate("2014-05-01 10:00:00", url(1)));
	assertFalse(data.isImageUpdate("garbled", url(1)));
	assertTrue(data.isImageUpdate("2014-05-01 10:00:01", url(1)));
	assertFalse(data.isImageUpdate("2014-05-01 10:00:01", url(2)));
    }

    @Test
    public void decodingHalvesWhileBothSidesStayAt512OrMore() throws Exception {
	// Example: 2200x1500 halves once to 1100x750, since a second halving would give 375, below
	// 512; 1100x1000 stays whole, as 550x500 would drop under 512.
	cache(url(1), png(1, 2200, 1500));
	cache(url(2), png(2, 1100, 1000));
	Bitmap big = data.GetImageFromSdcard(url(1));
	assertEquals(1100, big.getWidth());
	assertEquals(750, big.getHeight());
	assertEquals(1100, data.GetImageFromSdcard(url(2)).getWidth());
    }

    @Test
    public void jumpDialogTakesPagesUpToTheLastSurahsAndClampsAbove() {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	int[] result = new int[2];
	// Surahs start at pages 1 and 4: "3" and "4" give zero-based 2 and 3 with no toast, while "5"
	// clamps to 4, giving 3 with the toast flag set.
	for (String input : new String[] {"3", "4", "5"}) {
	    JumpToPageDialog jump = new JumpToPageDialog(activity, surahsAt(1, 4));
	    jump.setOnGoButtonclicklistener((page, toast) -> {
		result[0] = page;
		result[1] = toast ? 1 : 0;
	    });
	    ((EditText) jump.findViewById(R.id.jump_inputbox)).setText(input);
	    jump.findViewById(R.id.jump_gobtn).performClick();
	    assertEquals(input, Math.min(Integer.parseInt(input), 4) - 1, result[0]);
	    assertEquals(input, input.equals("5") ? 1 : 0, result[1]);
	}
    }
}
