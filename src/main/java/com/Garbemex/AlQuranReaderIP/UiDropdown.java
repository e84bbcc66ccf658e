/*
 * Wraps a dropdown menu view: it finds four buttons in the given container, routes their clicks,
 * and shows or hides the container with a vertical scale animation. Bookmark clicks go to a
 * listener the caller registers; the other three open a store page or a web page through the
 * context. Every click closes the menu.
 */
package com.Garbemex.AlQuranReaderIP;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.ScaleAnimation;

public class UiDropdown implements View.OnClickListener {

	private View menuContainer;
	private View bookmark_btn;	
	private View rateUs_btn;
	private View moreapps_btn;
	private View fblike_btn;
	private Ondropdownbuttonclicklistener Clicklistener;
	private Context mContext;

	public interface Ondropdownbuttonclicklistener
	{
		public void BookmarkButtonclick();
	}

	public void setOnbuttonclicklistener(Ondropdownbuttonclicklistener clicklistener)
	{
		Clicklistener = clicklistener;
	}

	public UiDropdown(Context context,View dropdownContainer) 
	{
		mContext = context;
		menuContainer = dropdownContainer;
		Acessbutton();
		// Starts the menu hidden if the layout left it visible.
		hideMenu();
	}

	private void Acessbutton()
	{
		bookmark_btn = menuContainer.findViewById(R.id.dropdown_bookmark_btn);
		rateUs_btn = menuContainer.findViewById(R.id.dropdown_Rate_us_btn);		
		moreapps_btn = menuContainer.findViewById(R.id.dropdown_moreapp_btn);	
		fblike_btn = menuContainer.findViewById(R.id.dropdown_Like_us_btn);	
		bookmark_btn.setOnClickListener(this);
		rateUs_btn.setOnClickListener(this);
		moreapps_btn.setOnClickListener(this);
		fblike_btn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) 
	{
		if(v ==bookmark_btn)
		{		   
			// With no listener set, a bookmark tap only closes the menu.
			if(Clicklistener!=null)
			{
				Clicklistener.BookmarkButtonclick();
			}		 
		}
		else if(v==rateUs_btn)
		{	
			Intent i = new Intent(Intent.ACTION_VIEW);
			// The store link is built from this app's own package name, so it points to this app's
			// listing.
			i.setData(Uri.parse("market://details?id="+mContext.getPackageName()));
			mContext.startActivity(i);

		}
		else if(v==moreapps_btn)
		{
			String mrktlink = "market://search?q=pub:\"ExamplePublisher\"";		    	
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(mrktlink));
			mContext.startActivity(i);	   
		}
		else if(v==fblike_btn)
		{ 
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepublisher1"));
			mContext.startActivity(browserIntent);
		}
		hideMenu();
	}

	public void showHideDropDown() 
	{

		// Toggles only between VISIBLE and GONE; an INVISIBLE container is left as it is.
		if(menuContainer.getVisibility()==View.VISIBLE)
		{
			menuContainer.setVisibility(View.GONE);
			menuContainer.startAnimation(MenuUpAnim());
		}
		else if(menuContainer.getVisibility()==View.GONE)
		{	
			menuContainer.setVisibility(View.VISIBLE);
			menuContainer.startAnimation(MenuDownAnim());
		}		
	}

	public void hideMenu() {
		if(menuContainer.getVisibility()==View.VISIBLE)
		{
			menuContainer.setVisibility(View.GONE);
			menuContainer.startAnimation(MenuUpAnim());
		}
	}

	public ScaleAnimation MenuDownAnim()
	{
		// Width stays at full scale while height grows from 0 to 1 over 500 ms; with the default
		// pivot at the top-left, the menu unrolls downward.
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
