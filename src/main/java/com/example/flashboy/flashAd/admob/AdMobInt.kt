/*
 * Loads an AdMob interstitial for a given unit id and reports the results through the inherited
 * adCallBack. loadingAd starts an asynchronous load. On success it first attaches the full-screen
 * callback through setFullCallBack, then hands the ad to onLoadSuccess, so whoever shows it later
 * already has close and show events wired.
 */
package com.example.flashboy.flashAd.admob

import com.example.flashboy.flashAd.base.BaseAd
import com.example.flashboy.provider.ContextProvider
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class AdMobInt : BaseAd() {
    /**
     * Showing the ad ends in onClose whether the user dismissed it or it failed to show, so a
     * caller waiting for the ad to finish continues in both cases.
     */
    private fun setFullCallBack(interstitialAd: InterstitialAd) {
        interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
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
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            ContextProvider.context,
            id,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adCallBack.onLoadFail(adError.code.toString(), adError.message)
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    setFullCallBack(interstitialAd)
                    adCallBack.onLoadSuccess(interstitialAd)
                }
            }
        )
    }
}
