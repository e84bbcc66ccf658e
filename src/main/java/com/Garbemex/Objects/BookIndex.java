/*
 * Plain mutable holder for one index entry, filled through setters and read back through getters
 * with no checks, so any field never set stays 0 or null; the tests' surahsAt lists set only the
 * page number.
 */
package com.Garbemex.Objects;

/**
 * One surah of the book index: its id, first page (one-based), verse count and names.
 */
public class BookIndex {

    private int id;
    private int pageNo;
    /**
     * Verse count; index rows show it before the translated name, as in "286 Verses, The Cow".
     */
    private int ayaths;
    private String surahNameEng;
    private String surahNameTrans;
    private String surahNameArabic;

    public void setId(int id) {
	this.id = id;
    }

    public int getPageNo() {
	return pageNo;
    }

    public void setPageNo(int pageNo) {
	this.pageNo = pageNo;
    }

    public int getAyaths() {
	return ayaths;
    }

    public void setAyaths(int ayaths) {
	this.ayaths = ayaths;
    }

    public String getSurahNameEng() {
	return surahNameEng;
    }

    public void setSurahNameEng(String surahNameEng) {
	this.surahNameEng = surahNameEng;
    }

    public String getSurahNameTrans() {
	return surahNameTrans;
    }

    public void setSurahNameTrans(String surahNameTrans) {
	this.surahNameTrans = surahNameTrans;
    }

    public String getSurahNameArabic() {
	return surahNameArabic;
    }

    public void setSurahNameArabic(String surahNameArabic) {
	this.surahNameArabic = surahNameArabic;
    }
}
