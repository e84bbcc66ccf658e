package com.Garbemex.sessions;

/**
 * The rate/exit dialog choice: showdialog says which dialog Back opens, falut marks a rate-us
 * dialog that was answered.
 */
public class AppSetting {

    /**
     * Empty defaults, never null, match what SettingDataManger returns on a first start.
     */
    private String showdialog = "";
    private String falut = "";

    public String getShowdialog() {
	return showdialog;
    }

    public void setShowdialog(String showdialog) {
	this.showdialog = showdialog;
    }

    public String getFalut() {
	return falut;
    }

    public void setFalut(String falut) {
	this.falut = falut;
    }
}
