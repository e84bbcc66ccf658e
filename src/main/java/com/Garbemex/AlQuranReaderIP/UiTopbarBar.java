/*
 * Controls a top bar with bookmark, jump-to and go-to-bookmark buttons; each click hides the bar
 * and is forwarded to a listener the caller sets. Opening the bar animates it in and schedules an
 * automatic hide on a Handler bound to the constructing thread, which therefore needs a Looper,
 * such as the UI thread.
 */
package com.Garbemex.AlQuranReaderIP;

import android.os.Handler;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

public class UiTopbarBar implements View.OnClickListener {

	private View mainContainer;
	private View bookmark_btn;	
	private View jumpto_btn;
	private View goto_bookmark;
	private OnUitopbarButtonClicklistener Clicklistener;
	private static final int DELAYTIME = 3000;
	private Handler mHandler;
	private TextView bookmarkText;
	private TextView bookmark_gotoText;
	 
	/**
	 * Posted with a delay by showHideTopbar; HideTopbar does nothing if the bar is already closed,
	 * so a late run is harmless.
	 */
	private Runnable fireHide = new Runnable() {
		
		@Override
		public void run() {
					HideTopbar();
		 }
	};

	public interface OnUitopbarButtonClicklistener
	{
		public void onbookMarkClick(TextView bookmarkTV);
		public void onjumptoclick();
		public void onbookMarkList();
	}

	public void setOnUiTopbarButtonClicklistener(OnUitopbarButtonClicklistener clicklistener)
	{
		Clicklistener = clicklistener;
	}

	public UiTopbarBar(View maincontainer) 
	{
		mainContainer = maincontainer;
		mHandler = new Handler();
		AcessView();
	}

	private void AcessView()
	{
		bookmark_btn = mainContainer.findViewById(R.id.page_bookmark);
		jumpto_btn = mainContainer.findViewById(R.id.page_jumpto);		
		goto_bookmark = mainContainer.findViewById(R.id.goto_bookmark);
		bookmarkText = mainContainer.findViewById(R.id.page_bookmarkText);
		bookmark_gotoText = mainContainer.findViewById(R.id.bookmark_gotoText);
		bookmark_btn.setOnClickListener(this);
		jumpto_btn.setOnClickListener(this);	
		goto_bookmark.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) 
	{
		if(v ==bookmark_btn)
		{		   
			// Without a listener the click is ignored and the bar stays open until its timer
			// fires.
			if(Clicklistener!=null)
			{
				HideTopbar();
			    Clicklistener.onbookMarkClick(bookmarkText);
			}		 
		}
		else if(v==jumpto_btn)
		{	

			if(Clicklistener!=null)
			{		
				HideTopbar();
				Clicklistener.onjumptoclick();
			}

		}
		else 
		{	
			// Any other view reaching here is goto_bookmark, the only other view given this
			// listener; it opens the bookmark list.
			if(Clicklistener!=null)
			{		
				HideTopbar();
				Clicklistener.onbookMarkList();
			}	   
		}
	}

	public void showHideTopbar() 
	{

		if(mainContainer.getVisibility()==View.VISIBLE)
		{
			mainContainer.setVisibility(View.GONE);
			mainContainer.startAnimation(MenuUpAnim());
		}
		else if(mainContainer.getVisibility()==View.GONE)
		{	
			mainContainer.setVisibility(View.VISIBLE);
			mainContainer.startAnimation(MenuDownAnim());
			// Hides after DELAYTIME (3000 ms = 3 seconds); a hide still pending from an earlier
			// opening is removed first, so it cannot close the reopened bar early.
			mHandler.removeCallbacks(fireHide);
			mHandler.postDelayed(fireHide, DELAYTIME);
		}	
	}

	/**
	 * Used by the click handlers as well as the timer; it leaves any pending fireHide in place,
	 * which later finds the bar gone and does nothing.
	 */
	public void HideTopbar() {
		if(mainContainer.getVisibility()==View.VISIBLE)
		{
			mainContainer.setVisibility(View.GONE);
			mainContainer.startAnimation(MenuUpAnim());
		}
	}

	/**
	 * Opening scales height from 0 to 1 and closing from 1 to 0, each over 500 ms, with width
	 * unchanged.
	 */
	public ScaleAnimation MenuDownAnim()
	{
		ScaleAnimation anim = new ScaleAnimation(1f, 1f, 0f, 1f);
		anim.setDuration(500);
		return anim;
	}

	public ScaleAnimation MenuUpAnim()
	{
		ScaleAnimation anim = new ScaleAnimation(1f, 1f, 1f, 0f);
		anim.setDuration(500);
		return anim;
	}
}
