/*
 * Dialog that lists the stored bookmarks by page number. A tap closes it and hands the bookmark to
 * the caller's listener; a long press or a row's remove button asks for confirmation before
 * deleting. The list is loaded once in the constructor from AppDataManager and shared by reference
 * with the adapter. It is written back after each removal, and the dialog closes itself once the
 * last bookmark is gone. The tap listener is read only at tap time, so it may be set after show().
 */
package com.Garbemex.AlQuranReaderIP;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Garbemex.Objects.BookMark;

import java.util.ArrayList;

public class BookMarkDialog extends Dialog{
	/**
	 * The same instance the adapter reads, so removing from it and notifying the adapter updates
	 * the rows.
	 */
	private ArrayList<BookMark> mList;
	private AppDataManager dataManager;
	private Context mContext;
	private ListView bookmarklistview;
	private ListAdapter adapter;
	private OnBookMarkListClicklistener clicklistener;
	public void setOnbookMarklistClicklistener(OnBookMarkListClicklistener listclicklistener)
	{
		clicklistener=listclicklistener;
	}

	public BookMarkDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.bookmark_dialog);
		dataManager=new AppDataManager(context);
		mContext=context;
		mList=dataManager.getBookMarkList();
		
		bookmarklistview=findViewById(R.id.bookmark_listview);
		adapter=new ListAdapter(mContext, mList);
		bookmarklistview.setAdapter(adapter);
		bookmarklistview.setOnItemClickListener(listitemclick);
		bookmarklistview.setOnItemLongClickListener(listitemlongclick);
		
		adapter.setonRemovebuttonclick(new OnRemoveButtonClick() {
			
			@Override
			public void onRemoveClick(int position) {
				showAlert("Are you sure to remove bookmark?", position);
			}
		});
	}
	
	AdapterView.OnItemClickListener listitemclick=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// With no listener set, a tap does nothing and the dialog stays open; otherwise the
			// dialog is closed before the callback runs.
			if(clicklistener!=null){
				cancel();
				dismiss();
				
				clicklistener.onBookMarkListClick(mList.get(position));
			}
		}
	};
	
	AdapterView.OnItemLongClickListener listitemlongclick=new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			showAlert("Are you sure to remove bookmark?", position);
			// Returning true consumes the long press, so no ordinary item click follows it.
			return true;
		}
	};
	
	private void showAlert(String msg,final int position)
	{
		AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(mContext);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle("Remove BookMark");
		dialogBuilder.setMessage(msg);
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses the position captured when the alert opened; later bookmarks shift down one
				// place, and the list is persisted in that new order.
				mList.remove(position);
				adapter.notifyDataSetChanged();
				dataManager.storeBookmarklist(mList);
				
				// The alert's OK button already dismisses the alert, so this closes the bookmark
				// dialog itself once nothing is left.
				if(mList.size()==0){
					cancel();
					dismiss();
				}
				
				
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
	
	
	
	
	public interface OnBookMarkListClicklistener
	{
		public void onBookMarkListClick(BookMark bookmark);
	}
	
	
	private class ListAdapter extends BaseAdapter
	{
		private ArrayList<BookMark>bookmarklist;
		private Context mContext;
		private LayoutInflater mInflater;
		private OnRemoveButtonClick removeclick;
		
		public void setonRemovebuttonclick(OnRemoveButtonClick buttonclick)
		{
			removeclick=buttonclick;
		}

		public ListAdapter(Context context,ArrayList<BookMark>list) {
			bookmarklist=list;
			mContext=context;
			mInflater=LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return bookmarklist.size();
		}

		@Override
		public BookMark getItem(int position) {
			return  bookmarklist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookMark bookmark=getItem(position);
			ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=mInflater.inflate(R.layout.bookmarklist_row, null);
				holder.surahname=convertView.findViewById(R.id.bookmark_surahname);
				holder.bookmark_remove_btn=convertView.findViewById(R.id.bookmark_remove_btn);
				
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
			// Rows show only the page number, e.g. "Page 12".
			holder.surahname.setText("Page "+Integer.toString(bookmark.getPageNo()));
			// A fresh listener is attached on every bind because recycled row views keep the old
			// one; the captured position makes the button remove the row it currently shows.
			holder.bookmark_remove_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(removeclick!=null){
						removeclick.onRemoveClick(position);
					}
				}
			});
			
			
			return convertView;
		}
	}
	
	 //***********************View Holder Class for adapter**********************************************
		private class ViewHolder{
			TextView surahname;
			Button bookmark_remove_btn;
		}
	
	
	/**
	 * Lets the adapter pass a row's remove-button press, with its position, to the dialog's
	 * confirmation alert.
	 */
	public interface OnRemoveButtonClick{
		void onRemoveClick(int position);
	}

}
