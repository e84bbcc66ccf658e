/*
 * Stand-in for the ad SDK's AdRequest: there is no ad network here. A request carries nothing;
 * only the builder that the app calls is kept.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
	public AdRequest build() {
	    return new AdRequest();
	}
    }
}
