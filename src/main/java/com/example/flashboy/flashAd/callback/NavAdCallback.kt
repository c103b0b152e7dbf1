package com.example.flashboy.flashAd.callback

import com.example.flashboy.flashAd.base.AdWrapper

/**
 * Receives a native ad taken from the pool, or freshly loaded for a waiting screen.
 */
interface NavAdCallback {
    fun getNavAdFromPool(adWrapper: AdWrapper)
}
