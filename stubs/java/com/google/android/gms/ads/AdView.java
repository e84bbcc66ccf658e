/*
 * Stand-in for the ad SDK's banner view: there is no ad network here, so loadAd shows nothing and
 * the view is only the space that the layout gives it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
