// Stand-in for the Google Mobile Ads SDK's InterstitialAd (the ad service is not rebuilt).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.TestAds;

/**
 * A full-screen interstitial. load answers on the main looper with the interstitial a test queued
 * through TestAds, else "no fill".
 */
public class InterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    /** Made by TestAds only. */
    public InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        InterstitialAd queued = TestAds.takeInterstitialAd();
        TestAds.post(() -> {
            if (queued != null) callback.onAdLoaded(queued);
            else callback.onAdFailedToLoad(TestAds.noFill());
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Puts the ad on screen until a test dismisses it (TestAds.dismissFullScreenAd). */
    public void show(Activity activity) {
        TestAds.show(this::getFullScreenContentCallback);
    }
}
