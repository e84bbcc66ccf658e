/*
 * Handles DownloadService broadcasts: progress messages are only logged. A final result with any
 * failed entry restarts the service in MISSING_DATA mode, stopping a running instance first, while
 * a result with no failures stops the service.
 */
package com.Garbemex.AlQuranReaderIP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class DownloadServiceReciver extends BroadcastReceiver {

	public static String My_Notification = "com.MyQalam.DoaDoaPilihan";
	private AppDataManager dataManager;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	dataManager=new AppDataManager(context);
	Bundle data = intent.getExtras();
	if (data != null) {
		// IS_UPDATING separates per-page progress messages from the final result.
		boolean isProgMsg=data.getBoolean(DownloadService.IS_UPDATING);
		if(!isProgMsg){
		String[] resultlist = data.getStringArray(DownloadService.RESULTS);
		// Restart the service for the missing pages while any download failed
		if(checkerrors(resultlist)){
			if(dataManager.isMyServiceRunning(context)){
				dataManager.stopdownloadingserviece(context);
			}
			dataManager.startdownloadingservice(context, DownloadService.MISSING_DATA);
			
		}else{
			dataManager.stopdownloadingserviece(context);
		}
		}else{
		
		int progress=data.getInt(DownloadService.PROGRESS_UPDATE);
		Log.d("TAG", "Progrss "+ progress);
		}
	}

	
	}
	
	   /**
	    * Returns true at the first entry that does not contain "Done", so a URL entry counts as a
	    * failure; an empty array gives false.
	    */
	   private boolean checkerrors(String[] results) {
		  boolean iserrorfound=false;
		  
		  for(String s:results){
			  if(!s.contains("Done")){
				  iserrorfound=true;
				  break;
			  }
		  }
		return iserrorfound;
	}

}
