// Stand-in for the Google Mobile Ads SDK's AdLoader (the ad service is not rebuilt).
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.nativead.NativeAd;
import java.util.function.Function;

/**
 * Loads native ads. Each load answers on the main looper: the ad a test queued through TestAds,
 * else "no fill" to the AdListener.
 */
public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener nativeListener, AdListener adListener) {
        this.nativeListener = nativeListener;
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Function<AdListener, NativeAd> queued = TestAds.takeNativeAd();
        TestAds.post(() -> {
            if (queued != null) {
                if (nativeListener != null) nativeListener.onNativeAdLoaded(queued.apply(adListener));
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(TestAds.noFill());
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeListener, adListener);
        }
    }
}
