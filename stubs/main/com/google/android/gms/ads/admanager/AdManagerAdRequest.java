// Stand-in for the Google Mobile Ads SDK's AdManagerAdRequest (the ad service is not rebuilt).
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

/** An Ad Manager request; usable wherever an AdRequest is. */
public class AdManagerAdRequest extends AdRequest {
    public static class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
