/*
 * Shows a splash layout, asks for storage permissions on Android 6.0 and later, waits on a worker
 * thread and then, on the UI thread, gets the book data and its indexes before opening
 * BookIndexActivity with both as extras. When online, both are fetched in an AsyncTask, stored for
 * offline use and passed on; when offline, the copies kept by AppDataManager are used instead. A
 * failed fetch, or no stored copy, leads to a dialog whose Retry tries the network again and whose
 * Cancel closes the activity. A tappable view opens a web page in the browser.
 */
package com.Garbemex.AlQuranReaderIP;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import com.Garbemex.httpConUtils.ServiceHandler;

public class SplashActivity extends Activity implements View.OnClickListener {

	/**
	 * Splash delay in milliseconds: 2000 ms = 2 seconds before LoadData runs.
	 */
	private static int sleepTime = 2000;
	private AppDataManager dataManager;
	private ServiceHandler httpHandler;
	private Handler mHandler;
	private View clickfb;
	private String data_url;
	private String index_url;
	
	/**
	 * Asks for write and read external storage together if either is not yet granted, and only on
	 * API 23 or later, where runtime grants exist; the answer is not awaited, so loading goes on
	 * while the request is shown.
	 */
	public void checkRumTimePermissions()
	{
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
		{
	   		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
	                != PackageManager.PERMISSION_GRANTED ||
	               ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
	                != PackageManager.PERMISSION_GRANTED
	                ) 
	   		{
	        	ActivityCompat.requestPermissions(SplashActivity.this, new String[] {
	        			Manifest.permission.WRITE_EXTERNAL_STORAGE,
	        			Manifest.permission.READ_EXTERNAL_STORAGE
	        	}, 45);
              
	   		}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		clickfb = findViewById(R.id.clickfb);
		clickfb.setOnClickListener(this);
		// Must run before the thread starts: the runnable needs mHandler, and LoadData needs the
		// handlers and both URLs.
		CreateObjects();
		checkRumTimePermissions();
		
		Thread background = new Thread(run);
		background.start();

	}
 
	private void CreateObjects() 
	{
		dataManager = new AppDataManager(this);
		httpHandler = new ServiceHandler(this);
		// Created on the UI thread in onCreate, so runnables posted to it run there.
		mHandler = new Handler();
		data_url = getResources().getString(R.string.data_link);
		index_url = getResources().getString(R.string.index_link);
	}

	// Keeps the splash screen up for a while, then loads data on the UI thread
	private Runnable run = new Runnable() {
		public void run() {
			try {

				Thread.sleep(sleepTime);
				// LoadData shows dialogs and starts activities, so it is posted back to the UI
				// thread rather than run on this worker.
				mHandler.post(new Runnable() {

					@Override
					public void run() {

						LoadData();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	private void LoadData() 
	{
		if (httpHandler.isOnline()) 
		{
			
			new DownLoadWebData().execute();

		} 
		else 
		{

			String dbdata = dataManager.GetOfflineData();
			String indexes = dataManager.GetofflineIndexes();
			// Both stored values must differ, ignoring case, from "Empty"; if either does not, the
			// user gets the empty-data dialog.
			if (!dbdata.equalsIgnoreCase("Empty")&&!indexes.equalsIgnoreCase("Empty"))
			{
 	
				// The downloading service is started only when AppDataManager reports it is not
				// already running, so repeated launches do not start it twice.
				if (!dataManager.isMyServiceRunning(SplashActivity.this)) 
				{
					dataManager.startdownloadingservice(SplashActivity.this, dbdata);
				}
				Intent intent = new Intent(SplashActivity.this, BookIndexActivity.class);
				intent.putExtra("data", dbdata);
				intent.putExtra("indexes", indexes);
				startActivity(intent);
				// Finishing removes the splash from the back stack, so Back from the index does
				// not return here.
				finish();
			} 
			else 
			{
				String emptydatamsg = getResources().getString(R.string.Empty_data_msg);
				showErrorDialog(emptydatamsg);
			}
		}
	}

	private void showErrorDialog(final String errorMsg) 
	{

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SplashActivity.this);
		// Back cannot dismiss it; the user must choose Retry or Cancel.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle("Network connection error");
		dialogBuilder.setMessage(errorMsg);

		dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// Retry goes only to the network; it does not fall back to the offline copy.
				if (httpHandler.isOnline()) {

					new DownLoadWebData().execute();
				} else {
					// Still offline: a fresh copy of this dialog is shown before the current one
					// is closed below, so the user stays on a retry prompt.
					showErrorDialog(errorMsg);
				}

				dialog.cancel();
				dialog.dismiss();

			}

		});
		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();
				finish();

			}
		});
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();

	}

	private class DownLoadWebData extends AsyncTask<Void, Void, Void> 
	{

		String Response = "";
		String indexes = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			// The two GET requests run one after the other on the worker thread; the fields carry
			// the results to onPostExecute, which runs on the UI thread.
			Response = httpHandler.makeServiceCall(data_url,ServiceHandler.GET);
		    indexes = httpHandler.makeServiceCall(index_url,ServiceHandler.GET);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{

			// Failure is detected by the word "Error" in either response; the dialog shows the
			// response that holds it.
			if (Response.contains("Error") || indexes.contains("Error")) 
			{
				showErrorDialog(Response.contains("Error") ? Response : indexes);
			} else {

				// Saved before moving on, so a later offline launch finds this copy.
				dataManager.StoreDataForoffline(Response, indexes);

				if (!dataManager.isMyServiceRunning(SplashActivity.this)) {
					dataManager.startdownloadingservice(SplashActivity.this, Response);
				}

				Log.d("TAG", "indexes " + indexes);
				Log.d("TAG", "data " + Response);

				Intent intent = new Intent(SplashActivity.this, BookIndexActivity.class);
				intent.putExtra("data", Response);
				intent.putExtra("indexes", indexes);
				startActivity(intent);
				finish();

			}

		}

	}

	@Override
	public void onClick(View v) 
	{
		if(v==clickfb)
		{
			// Disabled first so repeated taps do not open several browser views; nothing here
			// turns it back on.
			clickfb.setClickable(false);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/demostudio"));
			startActivity(browserIntent);
		}
		
	}
	

}
