/*
 * Reads and writes the two AppSetting strings in the private preferences file "appsetting"; each
 * read builds a new AppSetting, and a key never stored reads as empty, matching AppSetting's
 * defaults.
 */
package com.Garbemex.sessions;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the AppSetting in SharedPreferences, so the rate/exit choice lasts from one start to the
 * next.
 */
public class SettingDataManger {

    private Context mContext;

    public SettingDataManger(Context context) {
	mContext = context;
    }

    public AppSetting getAppSetting() {
	SharedPreferences mpref = mContext.getSharedPreferences("appsetting", Context.MODE_PRIVATE);
	AppSetting setting = new AppSetting();
	setting.setShowdialog(mpref.getString("showdialog", ""));
	setting.setFalut(mpref.getString("falut", ""));
	return setting;
    }

    public void storeAppSetting(AppSetting setting) {
	SharedPreferences.Editor mpref = mContext.getSharedPreferences("appsetting", Context.MODE_PRIVATE).edit();
	// Clearing first leaves only these two keys in the file; commit writes before returning, so a
	// read right after sees them.
	mpref.clear();
	mpref.putString("showdialog", setting.getShowdialog());
	mpref.putString("falut", setting.getFalut());
	mpref.commit();
    }
}
