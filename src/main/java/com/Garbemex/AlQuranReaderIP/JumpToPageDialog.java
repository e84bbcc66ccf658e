/*
 * Title-less dialog that reads a one-based page number and reports a zero-based index to its
 * listener. The last entry of the index list sets the upper bound; input beyond it is clamped and
 * flagged so the caller can warn.
 */
package com.Garbemex.AlQuranReaderIP;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.Garbemex.Objects.BookIndex;

import java.util.ArrayList;

public class JumpToPageDialog extends Dialog implements View.OnClickListener {

    private OnJumpGoButtonclickListener goclicklistener;
    private EditText pagenoInput;
    private ArrayList<BookIndex> Indexlist;
    private Button gotoButton;
    private int lastindex;
    private int lastpageno;

    public void setOnGoButtonclicklistener(OnJumpGoButtonclickListener clicklistener) {
	this.goclicklistener = clicklistener;
    }

    public JumpToPageDialog(Context context, ArrayList<BookIndex> indexlist) {

	super(context);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	setContentView(R.layout.pagejump_dialog);
	Indexlist = indexlist;
	// An empty index list makes the get below throw IndexOutOfBoundsException.
	lastindex = indexlist.size() - 1;
	// Stored zero-based, as the index that input past the last index page clamps to.
	lastpageno = Indexlist.get(lastindex).getPageNo()-1;
	pagenoInput = findViewById(R.id.jump_inputbox);
	gotoButton = findViewById(R.id.jump_gobtn);
	gotoButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
	String inputNo = pagenoInput.getText().toString();
	int gotopage;
	// Empty input does nothing and leaves the dialog open.
	if (!inputNo.equalsIgnoreCase("")) {
	    boolean istoast=false;
	    // Example: with the last index page at 604, lastpageno is 603, so input 700 clamps to 603
	    // with istoast set, and input 10 gives 9; text that is not a number throws
	    // NumberFormatException here.
	    int Ipageno = Integer.valueOf(inputNo);
	    if (Ipageno - 1 > lastpageno) {
		gotopage = lastpageno;
		istoast=true;
	    } else {
		 // Page 0 opens the first page.
		 gotopage=Math.max(Ipageno - 1, 0);
	    }
	    // The dialog closes only when a listener is set.
	    if (goclicklistener != null) {
		cancel();
		dismiss();
		goclicklistener.onGoButtonclick(gotopage,istoast);
	    }
	}
    }

    public interface OnJumpGoButtonclickListener {
	void onGoButtonclick(int pageno,boolean istoast);

    }
}
