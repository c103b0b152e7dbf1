// Part of the Google Mobile Ads SDK stand-in (the ad service is not rebuilt); no such class exists
// in the real SDK. It is the one way a test hands the stand-in an ad.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Ads a test queued for the next loads of each format. A load that finds its queue empty answers
 * "no fill". Every answer and show event is posted on the main looper, as the SDK does.
 */
public final class TestAds {
    private static final Queue<Function<AdListener, NativeAd>> nativeAds = new ArrayDeque<>();
    private static final Queue<InterstitialAd> interstitialAds = new ArrayDeque<>();
    private static final Queue<AppOpenAd> appOpenAds = new ArrayDeque<>();
    /** Reads the callback of the full-screen ad now on screen; null when none is. */
    private static Supplier<FullScreenContentCallback> onScreen;

    private TestAds() {
    }

    // Test hooks.

    /** Queues a native ad for the next native load. [icon] may be null. */
    public static synchronized void queueNativeAd(String headline, String body, String callToAction, Drawable icon) {
        nativeAds.add(listener -> new NativeAd(headline, body, callToAction, icon, listener));
    }

    /** Queues an interstitial for the next interstitial load. */
    public static synchronized void queueInterstitialAd() {
        interstitialAds.add(new InterstitialAd());
    }

    /** Queues an app open ad for the next app open load. */
    public static synchronized void queueAppOpenAd() {
        appOpenAds.add(new AppOpenAd());
    }

    /**
     * Closes the full-screen ad now on screen: its callback gets onAdDismissedFullScreenContent.
     * Returns false when no ad is on screen.
     */
    public static boolean dismissFullScreenAd() {
        Supplier<FullScreenContentCallback> shown;
        synchronized (TestAds.class) {
            shown = onScreen;
            onScreen = null;
        }
        if (shown == null) return false;
        FullScreenContentCallback callback = shown.get();
        if (callback != null) callback.onAdDismissedFullScreenContent();
        return true;
    }

    /** Drops every queued ad and forgets the ad on screen. */
    public static synchronized void reset() {
        nativeAds.clear();
        interstitialAds.clear();
        appOpenAds.clear();
        onScreen = null;
    }

    // Used by the stand-in's loaders and ads.

    public static synchronized Function<AdListener, NativeAd> takeNativeAd() {
        return nativeAds.poll();
    }

    public static synchronized InterstitialAd takeInterstitialAd() {
        return interstitialAds.poll();
    }

    public static synchronized AppOpenAd takeAppOpenAd() {
        return appOpenAds.poll();
    }

    /** Puts a full-screen ad on screen, then reports it shown to the callback [callback] reads. */
    public static void show(Supplier<FullScreenContentCallback> callback) {
        post(() -> {
            synchronized (TestAds.class) {
                onScreen = callback;
            }
            FullScreenContentCallback current = callback.get();
            if (current != null) current.onAdShowedFullScreenContent();
        });
    }

    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill");
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
