package com.Garbemex.curlpageutils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * One page of the curl view: a texture and a colour for each side. The side numbers are bit flags:
 * 1 the front, 2 the back, 3 both.
 */
public class CurlPage {

    private static final int SIDE_FRONT = 1;
    private static final int SIDE_BACK = 2;

    Bitmap mTextureFront;
    Bitmap mTextureBack;
    int mColorFront = Color.WHITE;
    int mColorBack = Color.WHITE;

    public void setTexture(Bitmap texture, int side) {
	if ((side & SIDE_FRONT) != 0) {
	    mTextureFront = texture;
	}
	if ((side & SIDE_BACK) != 0) {
	    mTextureBack = texture;
	}
    }

    public void setColor(int color, int side) {
	if ((side & SIDE_FRONT) != 0) {
	    mColorFront = color;
	}
	if ((side & SIDE_BACK) != 0) {
	    mColorBack = color;
	}
    }
}
