/*
 * Ends the animation screen only while the activity has window focus. It hides the animation view
 * and, if the wonderLust flag is set, requests a small nav ad. When the sunShine flag is set,
 * these steps wait for the full-screen ad callback.
 */
package com.example.flashboy.ui.speed

import com.example.flashboy.flashAd.AdManager
import com.example.flashboy.flashAd.base.AdPlaceTag
import com.example.flashboy.provider.DataProvider

internal fun jumpNextCoroutine(speedActivity: SpeedActivity) {
    if (speedActivity.hasWindowFocus()) {
        if (DataProvider.sunShine) {
            AdManager.getFullAdFromPool(speedActivity, AdPlaceTag.Int) {
                speedActivity.animViewState.value = false
                if (DataProvider.wonderLust) {
                    AdManager.getSmallAdFromPool(AdPlaceTag.Nav, speedActivity)
                }
            }
        } else {
            // Same steps as that callback, run at once without a full-screen ad.
            speedActivity.animViewState.value = false
            if (DataProvider.wonderLust) {
                AdManager.getSmallAdFromPool(AdPlaceTag.Nav, speedActivity)
            }
        }
    }
}
