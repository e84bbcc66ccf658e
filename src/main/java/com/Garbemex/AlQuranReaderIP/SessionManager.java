/*
 * Holds the book index list in a static field shared by the whole process; getIndexlist returns
 * null until setIndexlist runs.
 */
package com.Garbemex.AlQuranReaderIP;

import com.Garbemex.Objects.BookIndex;

import java.util.ArrayList;

public class SessionManager {

    private static ArrayList<BookIndex> indexlist;

    public static ArrayList<BookIndex> getIndexlist() {
	return indexlist;
    }

    public static void setIndexlist(ArrayList<BookIndex> Indexlist) {
	indexlist = Indexlist;
    }
}
