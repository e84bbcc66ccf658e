/*
 * Downloads or refreshes every page image listed in the "data" extra, or, when that extra equals
 * MISSING_DATA, only the pages stored as failed last time. It broadcasts a progress index for each
 * page, then a result array that holds "Done" or the failing URL for each page. Failures are
 * stored with setDownloadingErrors, and DownloadServiceReciver uses the result to restart the
 * service in MISSING_DATA mode.
 */
package com.Garbemex.AlQuranReaderIP;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;

import com.Garbemex.ImageDownloaderUtils.MemoryData;
import com.Garbemex.Objects.PageData;

import java.util.ArrayList;

public class DownloadService extends IntentService {

    /**
     * Intent extra keys shared with DownloadServiceReciver.
     */
    public static String RESULTS = "errorlist";
    public static String WEB_DATA = "data";
    public static String MISSING_DATA = "Missings_image";
    public static String PROGRESS_UPDATE = "update";
    public static String IS_UPDATING = "showupdate";
    private MemoryData memory;
    private ArrayList<PageData> pageList, missinglist;
    private AppDataManager dataManager;
    String[] errorList;

    public DownloadService() {
	super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
	dataManager = new AppDataManager(this);
	memory = new MemoryData(this);
	String jsonString = intent.getStringExtra(WEB_DATA);
	// MISSING_DATA is a marker value, not JSON; it selects the stored failure list instead of
	// parsing.
	if(!jsonString.equalsIgnoreCase(MISSING_DATA)){
	       pageList = dataManager.getpageDatalist(jsonString);
	}else{
	       pageList =dataManager.getDownloadingErrors();
	}
	missinglist = new ArrayList<PageData>();
	// Sized to the page list, or zero when there is none, so the result broadcast always carries
	// an array.
	errorList = new String[pageList != null ? pageList.size() : 0];
	if (pageList != null) {
	    for (int i = 0; i < pageList.size(); i++) {
		Bitmap bmp;
		PageData p = pageList.get(i);
		onUpdateProgress(i);
		// When the stored image is outdated for the page's submitted date, it is deleted and the
		// new date recorded, so the presence check below downloads it again.
		if (dataManager.isImageUpdate(p.getSubmitedDate(), p.getPageImageUrl())) {
		    memory.DeleteSingleImage(p.getPageImageUrl());
		    long time = dataManager.timeInMilliSec(p.getSubmitedDate());
		    dataManager.setSubmiteDate(p.getPageImageUrl(), time);
		}

		if (!memory.isImagePresent(p.getPageImageUrl())) {
		    bmp = dataManager.getBitmap(p.getPageImageUrl());
		    long subdate = dataManager.timeInMilliSec(p.getSubmitedDate());
		    dataManager.setSubmiteDate(p.getPageImageUrl(), subdate);
		} else {

		    bmp = dataManager.GetImageFromSdcard(p.getPageImageUrl());
		}
		// Each slot ends up holding either "Done" or the URL that failed.
		if (bmp == null) {
		    errorList[i] = p.getPageImageUrl();
		    missinglist.add(p);
		} else {
		    errorList[i] = "Done";
		}
	    }
	}
	// Replaces the stored failures, leaving an empty list when every page loaded.
	dataManager.setDownloadingErrors(missinglist);
	PublishResult(errorList);
    }

    @Override
    public void onDestroy() {
	super.onDestroy();

    }

    private void PublishResult(String[] errorlist) {

	Intent intent = new Intent(DownloadServiceReciver.My_Notification);
	intent.putExtra(IS_UPDATING, false);
	intent.putExtra(RESULTS, errorlist);
	sendBroadcast(intent);
    }

    /**
     * progress is the zero-based index of the page about to be processed.
     */
    public void onUpdateProgress(int progress) {
	Intent intent = new Intent(DownloadServiceReciver.My_Notification);
	intent.putExtra(IS_UPDATING, true);
	intent.putExtra(PROGRESS_UPDATE, progress);
	sendBroadcast(intent);

    }
}
