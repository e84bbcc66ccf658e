package com.Garbemex.curlpageutils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * One page of the curl view. The side numbers are bit flags: 1 the front, 2 the back, 3 both; the
 * flat CurlView shows only the front, so only the front's texture and colour are kept.
 */
public class CurlPage {

    public static final int SIDE_FRONT = 1;
    public static final int SIDE_BACK = 2;
    public static final int SIDE_BOTH = 3;

    Bitmap mTextureFront;
    /**
     * A page with no texture is filled with this colour.
     */
    int mColorFront = Color.WHITE;

    public void setTexture(Bitmap texture, int side) {
	// side is a bit mask, so SIDE_BOTH (3) also sets the front, and SIDE_BACK (2) alone changes
	// nothing.
	if ((side & SIDE_FRONT) != 0) {
	    mTextureFront = texture;
	}
    }

    public void setColor(int color, int side) {
	if ((side & SIDE_FRONT) != 0) {
	    mColorFront = color;
	}
    }
}
