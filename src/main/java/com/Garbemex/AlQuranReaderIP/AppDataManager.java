/*
 * Collects the reader app's storage and page-image helpers around one Context. It parses a JSON
 * page list into PageData, and keeps offline text, index pages, failed downloads, bookmarks, an
 * ad-removal flag and per-URL submit times in separate SharedPreferences files. Page images are
 * downloaded into cache files that MemoryData picks per URL, then decoded downsampled. Each list
 * saver clears its file, writes every item under a key ending in its position plus a "size" count,
 * and the matching reader loops up to that count. DownloadService is started, stopped or looked up
 * through the given Context.
 */
package com.Garbemex.AlQuranReaderIP;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.Garbemex.ImageDownloaderUtils.MemoryData;
import com.Garbemex.ImageDownloaderUtils.Utils;
import com.Garbemex.Objects.BookIndex;
import com.Garbemex.Objects.BookMark;
import com.Garbemex.Objects.DisplaySize;
import com.Garbemex.Objects.PageData;
import com.Garbemex.curlpageutils.CurlPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDataManager {
	private Context mContext;
	/**
	 * Maps a URL string to its cache File; both the download path and the SD card read path go
	 * through it, so they agree on file names.
	 */
	private MemoryData memoryData;

	public AppDataManager(Context _context) {
		this.mContext = _context;
		memoryData = new MemoryData(this.mContext);
	}

	/**
	 * Builds one PageData per array element from "Id", "DateSubmit" and "GImage" appended to the
	 * pagebase_link string resource. For example, a base of "b/" and a GImage of "p1.jpg" give
	 * "b/p1.jpg". A null string yields an empty list. A parse error keeps the elements read before
	 * it and drops the rest.
	 */
	public ArrayList<PageData> getpageDatalist(String jsonstring) {
		ArrayList<PageData> templist = new ArrayList<PageData>();

		String imageBaseurl = mContext.getResources().getString(R.string.pagebase_link);
		if (jsonstring != null) {
			try {
				JSONArray jarray = new JSONArray(jsonstring);
				if (jarray != null) {
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jobj = jarray.getJSONObject(i);
						PageData pdata = new PageData();
						pdata.setPageID(jobj.getInt("Id"));
						pdata.setPageImageUrl(imageBaseurl
								+ jobj.getString("GImage"));
						pdata.setSubmitedDate(jobj.getString("DateSubmit"));
						templist.add(pdata);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return templist;

	}

	/**
	 * clear() empties the whole offlineData file before both values are written, and commit()
	 * writes them synchronously.
	 */
	public void StoreDataForoffline(String data, String indexes) {
		SharedPreferences prefs = mContext.getSharedPreferences("offlineData",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor mpref = prefs.edit();
		mpref.clear();
		mpref.putString("AllData", data);
		mpref.putString("Indexes", indexes);
		mpref.commit();

	}

	public String GetOfflineData() {
		SharedPreferences mpref = mContext.getSharedPreferences("offlineData",
				Context.MODE_PRIVATE);
		// Returns the literal "Empty", not null, when nothing is stored, so callers must compare
		// against that string.
		String alldata = mpref.getString("AllData", "Empty");
		return alldata;
	}

	public String GetofflineIndexes() {
		SharedPreferences mpref = mContext.getSharedPreferences("offlineData",
				Context.MODE_PRIVATE);
		String indexes = mpref.getString("Indexes", "Empty");
		return indexes;

	}

	/**
	 * Decodes the cache file for this URL; a missing file gives null because decodeFile swallows
	 * FileNotFoundException.
	 */
	public Bitmap GetImageFromSdcard(String url) {
		File f = memoryData.getimageFile(url);
		return decodeFile(f);

	}

	public Bitmap getBitmap(String url) {
		// Download into a temporary file first, then rename it to the final cache file
		String temp_ = "downloading";
		// The temporary cache key is the URL with "downloading" appended, so a partly written file
		// never sits under the name GetImageFromSdcard reads.
		File f = memoryData.getimageFile(url + temp_);
		Bitmap bitmap = null;
		try {
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			// Connect and read each time out after 15000 ms, that is 15 s; any Throwable,
			// including a timeout, leaves bitmap null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			Utils.CopyStream(is, os);
			os.close();
			conn.disconnect();
			// The result of renameTo is not checked; decoding reads the final path either way.
			File fnew = RenameFile(f, url);
			bitmap = decodeFile(fnew);
		} catch (Throwable e) {
		}
		return bitmap;
	}

	private File RenameFile(File temp, String newFileName) {

		File newFile = memoryData.getimageFile(newFileName);
		temp.renameTo(newFile);
		return newFile;
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions, the second decodes with a
	 * power-of-two inSampleSize. Null comes back when the file is missing or reading fails.
	 */
	private Bitmap decodeFile(File f) {
		try {
			try {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				FileInputStream stream1 = new FileInputStream(f);
				BitmapFactory.decodeStream(stream1, null, o);
				stream1.close();
				// Example: a 2048x3000 image halves to 1024x1500 (scale 2), then to 512x750 (scale
				// 4). It stops there because 256 is below 512, so it is decoded at about 512x750.
				final int REQUIRED_SIZE = 512;
				int width_tmp = o.outWidth, height_tmp = o.outHeight;
				int scale = 1;
				// Halve the sample size while both dimensions stay at or above REQUIRED_SIZE
				while (true) {
					if (width_tmp / 2 < REQUIRED_SIZE
							|| height_tmp / 2 < REQUIRED_SIZE) {
						break;
					}
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				}
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				FileInputStream stream2 = new FileInputStream(f);
				Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
				stream2.close();
				return bitmap;
			} catch (FileNotFoundException e) {
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void createBookPage(CurlPage page, Bitmap bmp) {
		// The texture goes to both sides of the page and the color to its back; the color is white
		// at about half alpha (127 of 255).
		page.setTexture(bmp, CurlPage.SIDE_BOTH);

		page.setColor(Color.argb(127, 255, 255, 255), CurlPage.SIDE_BACK);

	}

	/**
	 * Only each entry's page number is saved. For three entries the keys are pgno0 to pgno2 plus
	 * size 3.
	 */
	public void setIndexList(ArrayList<BookIndex> indexlist) {
		SharedPreferences prefs = mContext.getSharedPreferences("indexlist", Context.MODE_PRIVATE);
		SharedPreferences.Editor mpref = prefs.edit();
		mpref.clear();

		for (int i = 0; i < indexlist.size(); i++) {

			mpref.putInt("pgno" + i, indexlist.get(i).getPageNo());
		}
		mpref.putInt("size", indexlist.size());
		mpref.commit();

	}

	public ArrayList<BookIndex> getIndexList() {
		ArrayList<BookIndex> templist = new ArrayList<BookIndex>();
		SharedPreferences mpref = mContext.getSharedPreferences("indexlist", Context.MODE_PRIVATE);
		// With no saved list the size defaults to 0, so an empty list is returned.
		int size = mpref.getInt("size", 0);

		for (int i = 0; i < size; i++) {
			BookIndex index = new BookIndex();
			index.setPageNo(mpref.getInt("pgno" + i, 0));
			templist.add(index);

		}
		return templist;
	}

	/**
	 * Three keys are stored per page (imageurl, pageid and Sub_date with the index appended), so
	 * getDownloadingErrors can rebuild each PageData.
	 */
	public void setDownloadingErrors(ArrayList<PageData> allMissinglist) {
		SharedPreferences prefs = mContext.getSharedPreferences("errorlist", Context.MODE_PRIVATE);
		SharedPreferences.Editor mpref = prefs.edit();
		mpref.clear();

		for (int i = 0; i < allMissinglist.size(); i++) {

			mpref.putString("imageurl" + i, allMissinglist.get(i)
					.getPageImageUrl());
			mpref.putInt("pageid" + i, allMissinglist.get(i).getPageID());
			mpref.putString("Sub_date" + i, allMissinglist.get(i)
					.getSubmitedDate());
		}
		mpref.putInt("size", allMissinglist.size());
		mpref.commit();
	}

	public ArrayList<PageData> getDownloadingErrors() {
		ArrayList<PageData> templist = new ArrayList<PageData>();

		SharedPreferences mpref = mContext.getSharedPreferences("errorlist", Context.MODE_PRIVATE);
		int sizeoflist = mpref.getInt("size", 0);
		for (int i = 0; i < sizeoflist; i++) {

			PageData page = new PageData();
			page.setPageID(mpref.getInt("pageid" + i, 0));
			// An absent key falls back to id 0 or an empty string.
			page.setPageImageUrl(mpref.getString("imageurl" + i, ""));
			page.setSubmitedDate(mpref.getString("Sub_date" + i, ""));
			templist.add(page);

		}

		return templist;
	}

	/**
	 * Matches by DownloadService's class name against every running service, using the passed
	 * Context rather than mContext.
	 */
	public boolean isMyServiceRunning(Context c) {
		ActivityManager manager = (ActivityManager) c
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (DownloadService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public void startdownloadingservice(Context context, String data) {

		Intent i = new Intent(context, DownloadService.class);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The caller's data travels to the service under the DownloadService.WEB_DATA extra.
		i.putExtra(DownloadService.WEB_DATA, data);
		context.startService(i);

	}

	public void stopdownloadingserviece(Context context) {

		context.stopService(new Intent(context, DownloadService.class));

	}

	public void setRemoveAds(boolean isRemoved) {
		SharedPreferences prefs = mContext
				.getSharedPreferences("removeads", Context.MODE_PRIVATE);

		SharedPreferences.Editor mpref = prefs.edit();
		mpref.clear();
		mpref.putBoolean("removed", isRemoved);
		mpref.commit();

	}

	/**
	 * Reads false until setRemoveAds has stored a value.
	 */
	public boolean isAdsRemoved() {
		SharedPreferences mpref = mContext
				.getSharedPreferences("removeads", Context.MODE_PRIVATE);
		boolean isadsremove = mpref.getBoolean("removed", false);
		return isadsremove;
	}

	public DisplaySize getMobledisplaySize() {
		DisplaySize dSize=new DisplaySize();
		// mContext is cast to Activity, so an AppDataManager built with any other Context throws
		// ClassCastException here.
		DisplayMetrics metrics = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		dSize.setDisplay_width(metrics.widthPixels);
		dSize.setDisplay_height(metrics.heightPixels);
		return dSize;
	}

	/**
	 * Each URL gets its own preferences file named "Updates" plus the URL's hashCode, with mode 0,
	 * which is Context.MODE_PRIVATE. clear() leaves only this URL's time in that file.
	 */
	public void setSubmiteDate(String key_url, long dateTime) {
		SharedPreferences prefs = mContext
				.getSharedPreferences("Updates"+String.valueOf(key_url.hashCode()), 0);
		SharedPreferences.Editor mpref = prefs.edit();
		mpref.clear();
		mpref.putLong(key_url, dateTime);
		mpref.commit();

	}

	public long getSubmiteDate(String key_url) {
		SharedPreferences mpref = mContext
				.getSharedPreferences("Updates"+String.valueOf(key_url.hashCode()), 0);
		// Returns 0 when no time was stored for this URL.
		long datetime = mpref.getLong(key_url, 0);
		return datetime;
	}

	/**
	 * Returns true only when both times are nonzero and the new one is later. For example, a
	 * submit time of 2000 ms against a stored 1000 ms gives true. A URL with no stored time, or an
	 * unparsable date, gives false.
	 */
	public boolean isImageUpdate(String submiteDate, String url) {
		boolean isUpdated = false;
		long submitDate = timeInMilliSec(submiteDate);
		long prevDate = getSubmiteDate(url);
		if ((submitDate != 0) && (prevDate != 0)) {
			if (submitDate > prevDate)
				isUpdated = true;	
			}
		return isUpdated;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone. Any parse failure, including
	 * a null string, is caught and yields 0.
	 */
	public long timeInMilliSec(String time) {
		long milli = 0;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = dateFormat.parse(time);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			milli = calendar.getTimeInMillis();
		} catch (Exception e) {
			e.toString();
		}
		return milli;
	}
	
	
	/**
	 * Creates a new ARGB_8888 bitmap of the requested size filled with white, then stretches the
	 * given bitmap to cover all of it. Transparent pixels in the source therefore show white.
	 */
	public Bitmap loadBitmap(int width, int height, int index,Bitmap bitmap) {

		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		Canvas c = new Canvas(b);

		Drawable d =  new BitmapDrawable(mContext.getResources(), bitmap);

		d.setBounds(new Rect(0, 0, width, height));
		d.draw(c);
		return b;
	}

	/**
	 * For each bookmark, the English surah name and page number go under "surahname" and "pageno"
	 * keys ending in its position.
	 */
	public void storeBookmarklist(ArrayList<BookMark> list) {
		SharedPreferences mprefs = mContext.getSharedPreferences("bookmarkpage", Context.MODE_PRIVATE);
		SharedPreferences.Editor mprefEditor = mprefs.edit();
		mprefEditor.clear();
		
		for (int i = 0; i < list.size(); i++) {

				mprefEditor.putString("surahname" + i, list.get(i).getSurahNameEng());
				mprefEditor.putInt("pageno" + i, list.get(i).getPageNo());
		
		}
		mprefEditor.putInt("size", list.size());
		mprefEditor.commit();
	        
	}
	
	public ArrayList<BookMark> getBookMarkList(){
		ArrayList<BookMark> templist=new ArrayList<BookMark>();
		SharedPreferences mpref = mContext.getSharedPreferences("bookmarkpage", Context.MODE_PRIVATE);
		// A missing size reads as 0, giving an empty list; missing entries fall back to an empty
		// name and page 0.
		int size=mpref.getInt("size", 0);
		
		for (int i = 0; i < size; i++) {
			BookMark bobj=new BookMark();
			bobj.setSurahNameEng(mpref.getString("surahname" + i, ""));
			bobj.setPageNo(mpref.getInt("pageno" + i, 0));
			templist.add(bobj);
		}
		
		
		
		return templist;
		
	}

}
