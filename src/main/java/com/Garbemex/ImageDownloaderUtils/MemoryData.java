package com.Garbemex.ImageDownloaderUtils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The page-image cache: one file per URL, named from the URL, on the SD card where it is mounted,
 * else in the app's cache folder.
 */
public class MemoryData {

    private File cacheDir;

    public MemoryData(Context context) {
	// The folder is chosen once, when the object is built; a card mounted or removed later does
	// not move it.
	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	    cacheDir = new File(Environment.getExternalStorageDirectory(), "QuranPages");
	} else {
	    cacheDir = context.getCacheDir();
	}
    }

    public File getimageFile(String url) {
	// The folder is made on first lookup, so isImagePresent and DeleteSingleImage also create it.
	if (!cacheDir.exists()) {
	    cacheDir.mkdirs();
	}
	// The file is named by the URL's String hashCode in decimal, with no extension, so the same
	// URL always maps to the same file.
	return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    public boolean isImagePresent(String url) {
	return getimageFile(url).exists();
    }

    public void DeleteSingleImage(String url) {
	getimageFile(url).delete();
    }
}
