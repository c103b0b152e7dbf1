// Stand-in for the Google Mobile Ads SDK's NativeAd (the ad service is not rebuilt).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import com.google.android.gms.ads.AdListener;

/**
 * A loaded native ad: its text assets and icon. Impressions and clicks recorded by NativeAdView go
 * to the AdListener of the load.
 */
public class NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final Image icon;
    private final AdListener listener;
    private boolean impressionRecorded;

    /** Made by the stand-in's AdLoader from an ad a test queued. */
    public NativeAd(String headline, String body, String callToAction, Drawable icon, AdListener listener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon == null ? null : new Image(icon);
        this.listener = listener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /** Null when the ad has no icon. */
    public Image getIcon() {
        return icon;
    }

    /** Reports the first impression of this ad only. */
    void recordImpression() {
        if (impressionRecorded) return;
        impressionRecorded = true;
        if (listener != null) listener.onAdImpression();
    }

    void performClick() {
        if (listener != null) listener.onAdClicked();
    }

    /** An image asset. */
    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
