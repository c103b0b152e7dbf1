// Stand-in for the Google Mobile Ads SDK's AdRequest (the ad service is not rebuilt).
package com.google.android.gms.ads;

/** An ad request; the stand-in sends none, so it carries nothing. */
public class AdRequest {
    /** The load error code for a request the ad service had no ad for. */
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
