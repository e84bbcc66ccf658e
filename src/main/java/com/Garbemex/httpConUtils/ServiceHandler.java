package com.Garbemex.httpConUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.Garbemex.ImageDownloaderUtils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the connection and calls the book web service. A failed call returns a message that
 * contains "Error", which the callers look for.
 */
public class ServiceHandler {

    public static final int GET = 1;
    private Context mContext;

    public ServiceHandler(Context context) {
	mContext = context;
    }

    public boolean isOnline() {
	ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo info = cm.getActiveNetworkInfo();
	// No active network, or one not yet connected, counts as offline.
	return info != null && info.isConnected();
    }

    /**
     * Returns the response body read as UTF-8; only GET is supported.
     */
    public String makeServiceCall(String url, int method) {
	// Every failure path returns a string starting with "Error: ", which is what callers test for.
	if (method != GET) {
	    return "Error: unsupported method " + method;
	}
	try {
	    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
	    // After 15 seconds, a silent server ends in an error string instead of blocking.
	    conn.setConnectTimeout(15000);
	    conn.setReadTimeout(15000);
	    conn.setRequestMethod("GET");
	    int status = conn.getResponseCode();
	    // Any status other than 200 is an error, and its body is not read.
	    if (status != HttpURLConnection.HTTP_OK) {
		conn.disconnect();
		return "Error: the server answered " + status;
	    }
	    InputStream is = conn.getInputStream();
	    ByteArrayOutputStream os = new ByteArrayOutputStream();
	    Utils.CopyStream(is, os);
	    is.close();
	    conn.disconnect();
	    return os.toString("UTF-8");
	} catch (Exception e) {
	    // Any exception, a malformed URL included, becomes an error string; nothing is thrown to
	    // the caller.
	    return "Error: " + e;
	}
    }
}
