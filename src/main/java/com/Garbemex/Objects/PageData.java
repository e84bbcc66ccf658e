package com.Garbemex.Objects;

/**
 * One page of the book: its id, image URL and submitted date ("yyyy-MM-dd HH:mm:ss").
 */
public class PageData {

    private int pageID;
    /**
     * This URL is also the key for the cached image file and for the stored submit date.
     */
    private String pageImageUrl;
    /**
     * A date that does not parse counts as time 0 and never marks the image as updated.
     */
    private String submitedDate;

    public int getPageID() {
	return pageID;
    }

    public void setPageID(int pageID) {
	this.pageID = pageID;
    }

    public String getPageImageUrl() {
	return pageImageUrl;
    }

    public void setPageImageUrl(String pageImageUrl) {
	this.pageImageUrl = pageImageUrl;
    }

    public String getSubmitedDate() {
	return submitedDate;
    }

    public void setSubmitedDate(String submitedDate) {
	this.submitedDate = submitedDate;
    }
}
