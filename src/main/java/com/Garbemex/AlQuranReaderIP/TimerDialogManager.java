/*
 * Decides whether to show a rate-us dialog or a like dialog, keeping all its state in
 * SharedPreferences so it survives restarts. Each setting lives in its own preferences file under
 * one key, and every setter clears that file and commits synchronously. The constructor stamps
 * both dialog times on first use, so neither dialog can appear until more than a day later;
 * showDialgs then picks at most one dialog per call, records which was shown and resets its timer.
 * Dialog buttons set click flags that stop the matching dialog for good.
 */
package com.Garbemex.AlQuranReaderIP;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

public class TimerDialogManager 
{

	private Context mContext;
	/**
	 * One day in milliseconds: 1000*60*60*24 = 86,400,000.
	 */
	private static long DayDiff =1000*60*60*24;
	/**
	 * Taken once when the object is built; every due check and every new stamp in this instance
	 * uses this value, not the time of the call.
	 */
	public long currentTime = System.currentTimeMillis();
	private static String FBDIALOGTIME_PREF ="fb_pref";
	private static String RATEUSDIALOG_PREF ="RateUs_pref";
	private static String RATEUSDIALOG_STATUS_PREF ="Rts_status_pref";
	private static String FBDIALOG_STATUS_PREF ="Fb_status_pref";
	private static String FBLIKE_CLICKED_PREF = "fblike";
	private static String RTS_CLICKED_PREF = "rateus";
	private AppDataManager dataManager;


	
	public TimerDialogManager(Context context)
	{
		mContext = context;
		// Zero is the default when no time is stored, so these stamps happen only on first use; a
		// dialog then needs more than a day to become due.
		if(getFbDialogTime()==0)
		{
			SetFbDialogTime(currentTime);
		}
		if(getRateusDialogTime()==0)
		{
			SetRateusDialogTime(currentTime);
		}
		dataManager = new AppDataManager(context);
	}


	private void SetFbDialogTime(long timeinmilli)
	{
		SharedPreferences.Editor mpref = mContext.getSharedPreferences(FBDIALOGTIME_PREF, Context.MODE_PRIVATE).edit();
		mpref.clear();
		mpref.putLong("insTime", timeinmilli);
		mpref.commit();
	}
	private long getFbDialogTime()
	{
		return mContext.getSharedPreferences(FBDIALOGTIME_PREF, Context.MODE_PRIVATE).getLong("insTime", 0);
	}
	private void SetRateusDialogTime(long timeinmilli)
	{
		SharedPreferences.Editor mpref = mContext.getSharedPreferences(RATEUSDIALOG_PREF, Context.MODE_PRIVATE).edit();
		mpref.clear();
		mpref.putLong("insTime", timeinmilli);
		mpref.commit();
	}
	private long getRateusDialogTime()
	{
		
		return mContext.getSharedPreferences(RATEUSDIALOG_PREF, Context.MODE_PRIVATE).getLong("insTime", 0);
	}
	
	/**
	 * Due only when strictly more than DayDiff has passed since the stored time: stored at t, due
	 * from t + 86,400,001 ms on.
	 */
	private boolean isFbRun()
	{
		long timedif = GetTimeDifference(getFbDialogTime(), currentTime);
		return timedif>DayDiff;
	}
	
	private boolean isRateusRun()
	{
		long timedif = GetTimeDifference(getRateusDialogTime(), currentTime);
		return timedif>DayDiff;
	}
	
	/**
	 * Plain subtraction; a stored time later than currentTime gives a negative result, which is
	 * never due.
	 */
	private long GetTimeDifference(long firsttime,long nexttime)
	{
		return (nexttime-firsttime);
	}
	
	private void facebookdialog()
	{
		final Dialog fbDialog = new Dialog(mContext);
		fbDialog.setCancelable(false);		
		fbDialog.setContentView(R.layout.fblikedialog);
		// The transparent window background leaves only the layout's own drawing visible instead
		// of the default dialog frame.
		fbDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		Button laterbtn = fbDialog.findViewById(R.id.Fb_Dialog_Laterbtn);
		Button likebtn = fbDialog.findViewById(R.id.Fb_Dialog_Likebtn);
		
		laterbtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				fbDialog.cancel();
				fbDialog.dismiss();
			}
		});
		
		likebtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
			   	// Setting this flag means the like dialog is never offered again after this
			   	// button.
			   	SetFbLikeClicked(true);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/demoappteam"));
				mContext.startActivity(browserIntent);
				fbDialog.cancel();
				fbDialog.dismiss();
			}
		});
		fbDialog.show();
		
	}
	
	private void Ratusdialog()
	{
		final Dialog RtsDialog = new Dialog(mContext);
		RtsDialog.setCancelable(false);		
		RtsDialog.setContentView(R.layout.rateus_dialog);
		RtsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		Button laterbtn = RtsDialog.findViewById(R.id.later);
		Button Rtsbtn = RtsDialog.findViewById(R.id.rateapp);
		Button never = RtsDialog.findViewById(R.id.never);
		
		// Later only closes the dialog; the time stamped in showDialgs makes it wait more than
		// another day.
		laterbtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				RtsDialog.cancel();
				RtsDialog.dismiss();
			}
		});
		
		Rtsbtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id="+mContext.getPackageName()));
				mContext.startActivity(i);
				SetRTSClicked(true);
				RtsDialog.cancel();
				RtsDialog.dismiss();
			}
		});
		
		never.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Ends the rate-us dialog as the rate button does, without opening the store.
				SetRTSClicked(true);
				RtsDialog.cancel();
				RtsDialog.dismiss();
			}
		});
		
		RtsDialog.show();
	}
	
	// Alternates between the rate-us and the like dialog, each at most once a day
	public void showDialgs()
	{
		// Rate-us wins when due, unless it was the last one shown or its rate button was used; the
		// status flags make the two dialogs take turns while neither has been answered for good.
		if(isRateusRun()&&(!getRTSDialogStatus()||isFbClicked())&&!isRTSClicked())
		{
			// Example on a fresh install after more than a day: both status flags are false, so
			// rate-us shows and its status becomes true; at the next call with both due, rate-us
			// is skipped and the like branch runs; after that, rate-us status is false again, so
			// rate-us runs.
			saveRateUsStatus(true);
			saveFbStatus(false);
			SetRateusDialogTime(currentTime);
			Ratusdialog();
		}
		else if(isFbRun()&&(!getFbDialogStatus()||isRTSClicked())&&!isFbClicked())
		{

			saveRateUsStatus(false);
			saveFbStatus(true);
			SetFbDialogTime(currentTime);
			// The turn, status and time are recorded even when this check keeps the dialog from
			// showing, so the next turn still goes to rate-us.
			if (dataManager.isAdsRemoved())
			{
				facebookdialog();
			}
		}
	}
	

	/**
	 * Status flags mark which dialog was shown last; each branch of showDialgs sets one true and
	 * the other false.
	 */
	private void saveRateUsStatus(boolean status)
	{
		SharedPreferences.Editor mpref = mContext.getSharedPreferences(RATEUSDIALOG_STATUS_PREF, Context.MODE_PRIVATE).edit();
		mpref.clear();
		mpref.putBoolean("status", status);
		mpref.commit();
	}
	private void saveFbStatus(boolean status)
	{
		SharedPreferences.Editor mpref = mContext.getSharedPreferences(FBDIALOG_STATUS_PREF, Context.MODE_PRIVATE).edit();
		mpref.clear();
		mpref.putBoolean("status", status);
		mpref.commit();
	}
	private boolean getRTSDialogStatus()
	{
		
		return mContext.getSharedPreferences(RATEUSDIALOG_STATUS_PREF, Context.MODE_PRIVATE).getBoolean("status", false);
	}
	private boolean getFbDialogStatus()
	{
		
		return mContext.getSharedPreferences(FBDIALOG_STATUS_PREF, Context.MODE_PRIVATE).getBoolean("status", false);
	}
	
	/**
	 * Click flags are only ever set to true here, so once set they stop their dialog from then on.
	 */
	private void SetFbLikeClicked(boolean click)
	{
		SharedPreferences.Editor mpref = mContext.getSharedPreferences(FBLIKE_CLICKED_PREF, Context.MODE_PRIVATE).edit();
		mpref.clear();
		mpref.putBoolean("click", click);
		mpref.commit();
	}
	
	private boolean isFbClicked()
	{
		return mContext.getSharedPreferences(FBLIKE_CLICKED_PREF, Context.MODE_PRIVATE).getBoolean("click", false);
	}
	
	private void SetRTSClicked(boolean click)
	{
		SharedPreferences.Editor mpref = mContext.getSharedPreferences(RTS_CLICKED_PREF, Context.MODE_PRIVATE).edit();
		mpref.clear();
		mpref.putBoolean("click", click);
		mpref.commit();
	}
	
	private boolean isRTSClicked()
	{		
		return mContext.getSharedPreferences(RTS_CLICKED_PREF, Context.MODE_PRIVATE).getBoolean("click", false);
	}
}
