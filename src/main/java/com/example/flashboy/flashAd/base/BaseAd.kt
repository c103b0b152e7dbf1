package com.example.flashboy.flashAd.base

import com.example.flashboy.flashAd.callback.AdCallBack

/**
 * One ad format's loader. setAdCallBack must run before loadingAd, whose events go to adCallBack.
 */
abstract class BaseAd {
    lateinit var adCallBack: AdCallBack
        private set

    fun setAdCallBack(adCallBack: AdCallBack) {
        this.adCallBack = adCallBack
    }

    /** Loads one ad of [type] from the ad unit [id] for [place]. */
    abstract fun loadingAd(id: String, place: String, type: String)
}
