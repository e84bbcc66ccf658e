/*
 * Checks the daily dialog schedule. A day after the first start the rate-us dialog shows; "later"
 * brings it back, and "never" or "rate" ends rate-us. The like dialog then takes its turn, and
 * "later" brings it back as a new dialog. Time moves forward either by shifting the stored install
 * time back or by adding whole days to a fresh manager's currentTime.
 */
package com.Garbemex.AlQuranReaderIP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;

public class TimerDialogManagerTest extends AppTest {

    /**
     * One day in milliseconds; the 24L keeps the product, and each days * DAY, in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Shows the daily dialog as it would be the given number of days after the first start. */
    private static Dialog showOn(Activity activity, int days) {
	TimerDialogManager timer = new TimerDialogManager(activity);
	// Shifts the manager's own current time forward; for example, 2 days adds 172,800,000 ms.
	timer.currentTime += days * DAY;
	timer.showDialgs();
	idle();
	return dialog();
    }

    @Test
    public void rateUsAfterADayThenTheLikeTurnThenNeverEndsRateUs() {
	start(BookIndexActivity.class, bookIntent());
	// The first start shows no dialog.
	assertNull(dialog());
	SharedPreferences shown = app.getSharedPreferences("RateUs_pref", Context.MODE_PRIVATE);
	// Moving insTime two days back makes the next start look two days after the first, which
	// brings up rate-us.
	shown.edit().putLong("insTime", shown.getLong("insTime", 0) - 2 * DAY).commit();
	Activity activity = start(BookIndexActivity.class, bookIntent());
	Dialog rate = dialog();
	assertNotNull(rate.findViewById(R.id.rateapp));
	click(rate, R.id.later);
	// After "later", the dialog showing two days on is the same dialog object.
	assertSame(rate, showOn(activity, 2));
	Dialog rateAgain = showOn(activity, 4);
	assertNotNull(rateAgain.findViewById(R.id.rateapp));
	click(rateAgain, R.id.never);
	data.setRemoveAds(true);
	Dialog like = showOn(activity, 6);
	assertNotNull(like.findViewById(R.id.Fb_Dialog_Likebtn));
	click(like, R.id.Fb_Dialog_Laterbtn);
	Dialog likeAgain = showOn(activity, 8);
	// "Later" on the like dialog lets it come back two days on as a new dialog.
	assertNotSame(like, likeAgain);
	assertNotNull(likeAgain.findViewById(R.id.Fb_Dialog_Likebtn));
    }

    @Test
    public void rateButtonOpensTheStoreAndEndsRateUs() {
	Activity activity = start(BookIndexActivity.class, bookIntent());
	click(showOn(activity, 2), R.id.rateapp);
	assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
	Dialog last = showOn(activity, 4);
	// No new dialog appears at day 6 after "rate", so the latest dialog is still the one from day
	// 4.
	assertSame(last, showOn(activity, 6));
    }
}
