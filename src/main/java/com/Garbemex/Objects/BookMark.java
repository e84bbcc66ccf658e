package com.Garbemex.Objects;

/**
 * A bookmarked page: a name and a one-based page number.
 */
public class BookMark {

    private String surahNameEng;
    /**
     * One-based; opening a bookmark for page 3 starts the book at index 2.
     */
    private int pageNo;

    public String getSurahNameEng() {
	return surahNameEng;
    }

    public void setSurahNameEng(String surahNameEng) {
	this.surahNameEng = surahNameEng;
    }

    public int getPageNo() {
	return pageNo;
    }

    public void setPageNo(int pageNo) {
	this.pageNo = pageNo;
    }
}
