// Stand-in for the Google Mobile Ads SDK's AppOpenAd (the ad service is not rebuilt).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.TestAds;

/**
 * A full-screen app open ad. load answers on the main looper with the ad a test queued through
 * TestAds, else "no fill".
 */
public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private FullScreenContentCallback fullScreenContentCallback;

    /** Made by TestAds only. */
    public AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
            AppOpenAdLoadCallback callback) {
        AppOpenAd queued = TestAds.takeAppOpenAd();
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

    /** The answer to one AppOpenAd.load. */
    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
