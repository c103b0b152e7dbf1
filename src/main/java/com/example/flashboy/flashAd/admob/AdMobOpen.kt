/*
 * Loads an AdMob app-open ad in portrait orientation and reports the results through the inherited
 * adCallBack. As with the interstitial loader, the full-screen callback is attached in onAdLoaded
 * before the ad reaches onLoadSuccess. A dismissal or a failed show therefore ends in onClose, and
 * a successful show in onShow.
 */
package com.example.flashboy.flashAd.admob

import com.example.flashboy.flashAd.base.BaseAd
import com.example.flashboy.provider.ContextProvider
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.appopen.AppOpenAd

class AdMobOpen : BaseAd() {

    private fun setFullScreenCallBack(ad: AppOpenAd) {
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                adCallBack.onClose()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                adCallBack.onClose()
            }

            override fun onAdShowedFullScreenContent() {
                adCallBack.onShow()
            }
        }
    }

    override fun loadingAd(id: String, place: String, type: String) {
        // The request is an AdManagerAdRequest, a subtype of AdRequest that AppOpenAd.load
        // accepts.
        val request = AdManagerAdRequest.Builder().build()
        AppOpenAd.load(
            ContextProvider.context,
            id,
            request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // A failure passes the numeric error code as a string, together with the SDK's
                    // message.
                    adCallBack.onLoadFail(loadAdError.code.toString(), loadAdError.message)
                }

                override fun onAdLoaded(ad: AppOpenAd) {
                    setFullScreenCallBack(ad)
                    adCallBack.onLoadSuccess(ad)
                }
            }
        )
    }
}
