// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (the ad service is not rebuilt).
package com.google.android.gms.ads;

/** Events of a shown interstitial or app open ad. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
