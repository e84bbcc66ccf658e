/*
 * Shows a surah list parsed from a JSON string in the launching intent, and opens BookShowActivity
 * at the page chosen by a row, a bookmark or the jump dialog. A row tap turns the entry's 1-based
 * page number into a 0-based position into pagedatalist. It then drops the cached page image when
 * dataManager reports a newer submit date. If the image is in memodata the page opens at once;
 * otherwise it is downloaded on a background task first, with a retry dialog when offline or when
 * no bitmap comes back. The back key picks the exit dialog or the rate dialog from a stored
 * setting plus an in-memory flag, and the menu key and more button toggle the dropdown. The
 * download receiver is registered only between onResume and onPause.
 */
package com.Garbemex.AlQuranReaderIP;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Garbemex.ImageDownloaderUtils.MemoryData;
import com.Garbemex.Objects.BookIndex;
import com.Garbemex.Objects.BookMark;
import com.Garbemex.Objects.PageData;
import com.Garbemex.httpConUtils.ServiceHandler;
import com.Garbemex.sessions.AppSetting;
import com.Garbemex.sessions.SettingDataManger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookIndexActivity extends Activity implements View.OnClickListener{
	private String bookwebdata;
	private ArrayList<PageData>pagedatalist;
	
	private ArrayList<BookIndex>indexlist;
	private ListView indexlistView;
	
	private IndexListAdapter listAdapter;
	
	private AppDataManager dataManager;
	private MemoryData memodata;
	
	private SettingDataManger settingdatamanager;
	private AppSetting appsetting;
	/**
	 * Compared case-insensitively with the stored show-dialog setting in onKeyDown; a match sends
	 * the back key to the exit dialog instead of the rate dialog.
	 */
	private String notshowDilogString="DontShow";
	/**
	 * In-memory flag that any rate-dialog button sets to "show", so later back presses in this
	 * activity instance go straight to the exit dialog whatever the stored setting holds; it is
	 * never persisted.
	 */
	private String showexitdialogstring="abc";
	
	private View bookmark_btn,pageJump_btn;
	
	private ServiceHandler httpHandler;
	private DownloadServiceReciver reciver;
	
	//dropdown stuff
	private UiDropdown dropdownMenu;
	private View more_btn,dropdownContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookindexscreen);
		//*************************Ad Stuff***************************
		AdView adview=findViewById(R.id.adview);
		AdRequest adrequest=new AdRequest.Builder().build();
		adview.loadAd(adrequest);
		
		settingdatamanager=new SettingDataManger(this);
		appsetting=settingdatamanager.getAppSetting();
		
		// Order matters: CreateObjects supplies dataManager and AcessViews supplies indexlistView,
		// and ManageList needs both; ManageDropDown must run before onPause or a key press touches
		// dropdownMenu.
		CreateObjects();
		AcessViews();
		ManageDropDown();
		ManageList();
		new TimerDialogManager(this).showDialgs();
	}
	
	private void CreateObjects()
	{
		dataManager=new AppDataManager(this);
		memodata=new MemoryData(this);
		indexlist=new ArrayList<BookIndex>();
		
		httpHandler=new ServiceHandler(this);
		reciver=new DownloadServiceReciver();
	}
	
	private void AcessViews()
	{
		indexlistView=findViewById(R.id.indexlistview);
		
		bookmark_btn=findViewById(R.id.topbar_bookmark_btn);
		pageJump_btn=findViewById(R.id.topbar_pageJump_btn);
		more_btn=findViewById(R.id.topbar_more_btn);
		
		bookmark_btn.setOnClickListener(this);
		pageJump_btn.setOnClickListener(this);
		more_btn.setOnClickListener(this);
		
	}
	
	private void ManageDropDown()
	{
		dropdownContainer=findViewById(R.id.dropdown_layout);
		dropdownMenu=new UiDropdown(this, dropdownContainer);
		dropdownMenu.setOnbuttonclicklistener(new UiDropdown.Ondropdownbuttonclicklistener() {
			
			@Override
			public void BookmarkButtonclick() {
				if(!dataManager.getBookMarkList().isEmpty()){
					
		       		 BookMarkDialog bookmarkdialog=new BookMarkDialog(BookIndexActivity.this);
		       		 bookmarkdialog.show();
		       		 bookmarkdialog.setOnbookMarklistClicklistener(new BookMarkDialog.OnBookMarkListClicklistener() {
						
						@Override
						public void onBookMarkListClick(BookMark bookmark) {
							// Bookmarks store 1-based page numbers, so page 12 opens position 11.
							int bookmarkpagepos=(bookmark.getPageNo()-1);
							ChangeActivity(bookmarkpagepos);
						}
					});
		       		 
		       		 
	       		 }else {
	       			 Toast.makeText(BookIndexActivity.this, "book mark list is empty", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void ManageList()
	{
		// The raw book data is passed unchanged to BookShowActivity and is also parsed by
		// dataManager into per-page data, which row taps index by page position.
		bookwebdata=getIntent().getStringExtra("data");
		
		String jstr=getIntent().getStringExtra("indexes");
		// A missing or empty extra yields an empty list rather than null, so the adapter simply
		// shows no rows.
		indexlist=getIndexList(jstr);
		pagedatalist=dataManager.getpageDatalist(bookwebdata);
		
		listAdapter=new IndexListAdapter(BookIndexActivity.this,indexlist);
		indexlistView.setAdapter(listAdapter);
		indexlistView.setOnItemClickListener(mItemclicklistener);
	}
	
	//Method to convert a JSON string to ArrayList<BookIndex> 
	private ArrayList<BookIndex> getIndexList(String jstr)
	{
		// Each element needs all six keys; a missing key or malformed JSON throws, the trace is
		// printed, and the entries parsed so far are returned, e.g. a failure at element 3 leaves
		// 3 entries.
		ArrayList<BookIndex>templist=new ArrayList<BookIndex>();
		if(jstr!=null&&!jstr.equalsIgnoreCase("")){
			try {
				JSONArray jArray=new JSONArray(jstr);
				for(int i=0;i<jArray.length();i++){
					JSONObject jobj=jArray.getJSONObject(i);
					BookIndex bobj=new BookIndex();
					bobj.setId(jobj.getInt("S_Id"));
					bobj.setPageNo(jobj.getInt("PgNo"));
					bobj.setAyaths(jobj.getInt("Ayats"));
					bobj.setSurahNameEng(jobj.getString("SurahNameEng"));
					bobj.setSurahNameTrans(jobj.getString("SurahNameTrans"));
					bobj.setSurahNameArabic(jobj.getString("SurahNameArab"));
					
					templist.add(bobj);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return templist;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only back and menu are handled, and false is returned in every case, so the event is
		// reported as not consumed.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// With a stored value of "showDialog" and the flag still at "abc" the rate dialog
			// appears; once either condition matches, the exit dialog appears instead.
			if(notshowDilogString.equalsIgnoreCase(appsetting.getShowdialog())||showexitdialogstring.equalsIgnoreCase("show")){
				showExitDialog();
			}else{
				customrateDialog();
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			dropdownMenu.showHideDropDown();
			break;

		default:
			break;
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so the receiver is registered only while the
		// activity is in the foreground.
		unregisterReceiver(reciver);
		dropdownMenu.hideMenu();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the rows when the screen comes back into view.
		listAdapter.notifyDataSetChanged();
		registerReceiver(reciver, new IntentFilter( DownloadServiceReciver.My_Notification ));
	}
	
	
	AdapterView.OnItemClickListener mItemclicklistener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id){
				// Index entries hold 1-based page numbers while pagedatalist is 0-based, so a
				// surah starting on page 50 reads entry 49; the page number must lie within
				// pagedatalist's size.
				int pagePosition=indexlist.get(position).getPageNo()-1;
				
				
				// Drop the cached image if a newer version of the page was submitted
				String submiteDate=pagedatalist.get(pagePosition).getSubmitedDate();
				String url=pagedatalist.get(pagePosition).getPageImageUrl();
				if(dataManager.isImageUpdate(submiteDate, url)){
					memodata.DeleteSingleImage(url);
					// Storing the page's submit time against its URL records which version is
					// cached; a successful download writes the same pair.
					long time=dataManager.timeInMilliSec(submiteDate);
					dataManager.setSubmiteDate(url, time);
				}
				
				// Runs after any stale copy was deleted, so an outdated image takes the download
				// path.
				if(memodata.isImagePresent(pagedatalist.get(pagePosition).getPageImageUrl())){
					ChangeActivity(pagePosition);
				}else{
					if(httpHandler.isOnline()){
						// The list position is carried only so that a failed download can reopen
						// the retry dialog with the same pair.
						new DownloadImage(pagePosition,position).execute();
					}else{
						String errorMsg=getResources().getString(R.string.Empty_data_msg);
						showErrorDialog(errorMsg,pagePosition,position);
					}
				}
		}
	};
	
	/**
	 * Retry checks connectivity again: when online it starts a fresh DownloadImage for the same
	 * page, and when offline it reopens this dialog. The loop therefore ends only on a successful
	 * download or on Cancel. The urls array handed to execute is not read, because doInBackground
	 * looks up the URL in pagedatalist itself.
	 */
	private void showErrorDialog(String errorMsg,final int currentpos,final int lpos)
	{
		AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(BookIndexActivity.this);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle("Network connection error");
		dialogBuilder.setMessage(errorMsg);
		dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String[] urls = new String[1];
				urls[0] = pagedatalist.get(currentpos).getPageImageUrl();
				if(httpHandler.isOnline()){
	        		new DownloadImage(currentpos,lpos).execute(urls);
	        		
	        	}else{
	        		showErrorDialog(errorMsg,currentpos,lpos);
	        	}
				dialog.cancel();
				dialog.dismiss();
			}
		});
		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog=dialogBuilder.create();
		alertDialog.show();
	}
	
	private void showExitDialog()
	{
		final Dialog ExitDialog=new Dialog(this);
		ExitDialog.setCancelable(false);
		ExitDialog.setContentView(R.layout.exit_dialog);
		ExitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		Button yes_btn,no_btn;
		yes_btn=ExitDialog.findViewById(R.id.ExitDialog_Yes_btn);
		no_btn=ExitDialog.findViewById(R.id.ExitDialog_No_btn);
		
		yes_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExitDialog.cancel();
				ExitDialog.dismiss();
				// Yes stores the show-dialog setting before finishing. It stores "DontShow" when
				// the other setting is "faltu", as the rate dialog's never and rate buttons leave
				// it; otherwise it stores "showDialog", which sends a later back press to the rate
				// dialog again.
				if(appsetting.getFalut().equalsIgnoreCase("faltu")){
					appsetting.setShowdialog("DontShow");
					
				}else {
					appsetting.setShowdialog("showDialog");
				}
				settingdatamanager.storeAppSetting(appsetting);
				finish();
			}
		});
		
		no_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExitDialog.cancel();
				ExitDialog.dismiss();
			}
		});
		
		ExitDialog.show();
	}
	
	
	//method to change the activity
	private void ChangeActivity(int pageno)
	{
		// The index list goes to both SessionManager and dataManager before the page screen
		// starts; the extras carry the raw book data and the page position.
		SessionManager.setIndexlist(indexlist);
		dataManager.setIndexList(indexlist);
		Intent intent=new Intent(BookIndexActivity.this,BookShowActivity.class);
		intent.putExtra("data", bookwebdata);
		intent.putExtra("PageNo",pageno);
		// If a BookShowActivity already exists in the task, CLEAR_TOP removes the activities above
		// it instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		if(v==bookmark_btn){
			if(!dataManager.getBookMarkList().isEmpty()){
				
	       		 BookMarkDialog bookmarkdialog=new BookMarkDialog(BookIndexActivity.this);
	       		 bookmarkdialog.show();
	       		 bookmarkdialog.setOnbookMarklistClicklistener(new BookMarkDialog.OnBookMarkListClicklistener() {
					
					@Override
					public void onBookMarkListClick(BookMark bookmark) {
						int pagpos=(bookmark.getPageNo()-1);
						ChangeActivity(pagpos);
					}
				});
	       		 
	       		 
       		 }else {
				Toast.makeText(BookIndexActivity.this, "book mark list is empty", Toast.LENGTH_LONG).show();
			}
		}else if (v==pageJump_btn) {
			
			JumpToPageDialog jumpdialog=new JumpToPageDialog(BookIndexActivity.this,indexlist);
			jumpdialog.show();
			jumpdialog.setOnGoButtonclicklistener(new JumpToPageDialog.OnJumpGoButtonclickListener() {
									
				@Override
				public void onGoButtonclick(int pageno, boolean istoast) {
					// When istoast is true a toast reports the page, and navigation still proceeds
					// with that same value.
					if(istoast){
						Toast.makeText(BookIndexActivity.this, "Book last index is "+pageno, Toast.LENGTH_LONG).show();
					}
						ChangeActivity(pageno);
					}
			});
			
		}else if (v==more_btn) {
			dropdownMenu.showHideDropDown();
		}
	}
	
	
  
	//**************************Adapter Class********************************************************
	private class IndexListAdapter extends BaseAdapter{
		
		ArrayList<BookIndex>mList;
		LayoutInflater mInflater;
		int surahcounter;
		public IndexListAdapter(Context context,ArrayList<BookIndex>list) {
			super();
			mList=list;
			mInflater=LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public BookIndex getItem(int pos) {
			return mList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			BookIndex bookIndex=getItem(position);
			// The row label uses the 1-based list position, not the stored id, so row 0 reads "1.
			// ..."; the field is overwritten on every bind.
			surahcounter=position+1;
			
			ViewHolder holder;
			if(convertview==null){
				holder=new ViewHolder();
				// Inflating with a null parent means the row root's layout params from XML are not
				// applied.
				convertview=mInflater.inflate(R.layout.indexlist_row, null);
				holder.surahNameEng=convertview.findViewById(R.id.surahNameEng);
				holder.surahNameTrans=convertview.findViewById(R.id.surahNametrans);
				holder.surahNameArabic=convertview.findViewById(R.id.surahNameArabic);
				convertview.setTag(holder);
			}else {
				holder=(ViewHolder)convertview.getTag();
			}
			holder.surahNameEng.setText(surahcounter+". "+bookIndex.getSurahNameEng());
			holder.surahNameArabic.setText(bookIndex.getSurahNameArabic());
			// For example, 7 ayahs give "7 Verses, " followed by the transliterated name.
			holder.surahNameTrans.setText(Integer.toString(bookIndex.getAyaths())+" Verses, "+bookIndex.getSurahNameTrans());
			return convertview;
		}
		
	}
	
	 //***********************View Holder Class for adapter**********************************************
		private class ViewHolder{
			TextView surahNameEng;
			TextView surahNameTrans;
			TextView surahNameArabic;
		}
		
	
	// *********************ASync classes **************************************************************
	private class DownloadImage extends AsyncTask<String, Void, Void>
	{
		int pgPos,listpos;
		public DownloadImage(int pgposition,int lPosition) {
			super();
			pgPos=pgposition;
			listpos=lPosition;
		}
		ProgressDialog pd;
		/**
		 * Written on the worker thread in doInBackground and read in onPostExecute, which
		 * AsyncTask runs on the UI thread after the background step returns.
		 */
		Bitmap btmap=null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd= new ProgressDialog(BookIndexActivity.this);
			pd.setCancelable(false);
			pd.setMessage("Please wait...");
			pd.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			// The URL is looked up by page position rather than taken from the varargs.
			btmap=dataManager.getBitmap(pagedatalist.get(pgPos).getPageImageUrl());
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The progress dialog cannot be cancelled by the user, so it is closed here before
			// either outcome is handled.
			pd.cancel();
			pd.dismiss();
			// A null bitmap counts as a failed download and reopens the retry dialog. On success
			// the page's submit time is recorded for its URL, just as the row handler does after
			// deleting a stale copy.
			if(btmap!=null){
				SessionManager.setIndexlist(indexlist);
				String submitetime=pagedatalist.get(pgPos).getSubmitedDate();
				long time=dataManager.timeInMilliSec(submitetime);
				dataManager.setSubmiteDate(pagedatalist.get(pgPos).getPageImageUrl(), time);
				dataManager.setIndexList(indexlist);
				ChangeActivity(pgPos);
				
			}else{
				String errormsg=getResources().getString(R.string.Empty_data_msg);
				showErrorDialog(errormsg,pgPos,listpos);
			}
		}
	}
	
/**
 * All three buttons set the in-memory flag, so the next back press shows the exit dialog. Later
 * stores "ShowDialog"; never and rate store "DontShow" together with "faltu", which makes the exit
 * dialog's yes keep "DontShow" for later sessions.
 */
private void customrateDialog() {
		
		final Dialog rateDialog = new Dialog(this);
		rateDialog.setCancelable(false);
		rateDialog.setContentView(R.layout.rateus_dialog);
		rateDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		Button later, never, rateapp;

		later = rateDialog.findViewById(R.id.later);
		never = rateDialog.findViewById(R.id.never);
		rateapp = rateDialog.findViewById(R.id.rateapp);
		
		later.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
					appsetting.setShowdialog("ShowDialog");
					settingdatamanager.storeAppSetting(appsetting);
					showexitdialogstring="show";
					
				
				
				rateDialog.cancel();
				rateDialog.dismiss();
				
			}
		});
		
		never.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
					appsetting.setShowdialog("DontShow");
					appsetting.setFalut("faltu");
					settingdatamanager.storeAppSetting(appsetting);
					
					showexitdialogstring="show";
				rateDialog.cancel();
				rateDialog.dismiss();
			}
		});
		
		rateapp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
					appsetting.setShowdialog("DontShow");
					appsetting.setFalut("faltu");
					settingdatamanager.storeAppSetting(appsetting);
					
					showexitdialogstring="show";

				rateDialog.cancel();
				rateDialog.dismiss();
				Intent rateintent = new Intent(Intent.ACTION_VIEW);
		           // The market URI asks a store app to open the listing for this app's own
		           // package name.
		           rateintent.setData(Uri.parse("market://details?id=" +getPackageName()));
		           startActivity(rateintent);
				
			}
		});

		rateDialog.show();

	}
}
