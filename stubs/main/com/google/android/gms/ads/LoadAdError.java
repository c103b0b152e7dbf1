// Stand-in for the Google Mobile Ads SDK's LoadAdError (the ad service is not rebuilt).
package com.google.android.gms.ads;

/** A failed ad load. */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
