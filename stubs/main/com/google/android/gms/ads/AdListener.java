// Stand-in for the Google Mobile Ads SDK's AdListener (the ad service is not rebuilt).
package com.google.android.gms.ads;

/** Events of a native ad load and of the loaded ad. */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }
}
