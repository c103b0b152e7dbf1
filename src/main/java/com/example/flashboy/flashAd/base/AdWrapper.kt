package com.example.flashboy.flashAd.base

import android.app.Activity
import com.example.flashboy.network.bean.InnerAd
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd

/**
 * One ad place from the config and the ad last loaded for it. [innerAdList] holds the sources,
 * primary first; [id], [type] and [weight] describe the source being loaded or held.
 */
class AdWrapper(var place: AdPlaceTag, var openBtn: Boolean, var innerAdList: List<InnerAd>) {
    var id = ""
    var type = ""
    var weight = 0

    /** True while a load for this wrapper is running. */
    var adLoading = false

    /** When the held ad was stored, in epoch millis; the pools drop it an hour later. */
    var time = 0L

    private var adInstance: Any? = null

    /** The held ad if it is a native ad, else null. */
    val nativeAd: NativeAd?
        get() = adInstance as? NativeAd

    /**
     * Stores a loaded ad. The load is over, so the wrapper may be loaded again once the ad is
     * taken from its pool.
     */
    fun setAdInstance(adInstance: Any) {
        this.adInstance = adInstance
        time = System.currentTimeMillis()
        adLoading = false
    }

    /** Shows the held interstitial or app open ad over [activity]; other ads are not shown. */
    fun showFullAd(activity: Activity) {
        when (val ad = adInstance) {
            is InterstitialAd -> ad.show(activity)
            is AppOpenAd -> ad.show(activity)
        }
    }
}
