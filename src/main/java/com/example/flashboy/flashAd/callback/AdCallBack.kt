package com.example.flashboy.flashAd.callback

/**
 * Events of one ad load and of the loaded ad.
 */
interface AdCallBack {
    fun onShow()

    fun onClick()

    fun onClose()

    fun onLoadFail(code: String, msg: String)

    /** [adInstance] is the SDK's ad object; [adSource] names the network, 0 for AdMob. */
    fun onLoadSuccess(adInstance: Any, adSource: Int = 0)
}
