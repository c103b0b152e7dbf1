/*
 * Loads ads for placements described by a config map, and skips any placement whose ad already
 * sits in the shared pools kept by AdManager. loadAdInstance picks the wrappers to load.
 * loadAdInstancePlace copies one entry of the wrapper's innerAdList into the wrapper and
 * dispatches by format to one of three loaders. Each loader wires an AdCallBack that puts
 * successes into fullAdPool or smallAdPool, requests the next list entry on failure, and asks for
 * a refill once an ad is shown. setCallback must run before any load result arrives, because the
 * success, fail and show callbacks are lateinit. Clicks on native ads are counted and persisted,
 * and reaching the limit blocks further native loads.
 */
package com.example.flashboy.flashAd

import com.blankj.utilcode.util.SPStaticUtils
import com.example.flashboy.flashAd.admob.AdMobInt
import com.example.flashboy.flashAd.admob.AdMobNav
import com.example.flashboy.flashAd.admob.AdMobOpen
import com.example.flashboy.flashAd.base.AdPlaceTag
import com.example.flashboy.flashAd.base.AdWrapper
import com.example.flashboy.flashAd.callback.AdCallBack

class AdLoadHelper(private val mAdConfigMap: Map<String, AdWrapper>) {
    private val TAG = "AdLog"
    /**
     * Assigned only in setCallback; if a load result arrives before that, invoking it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var successCallback: ((adWrapper: AdWrapper, index: Int) -> Unit)
    private lateinit var failCallBack: ((code: String, msg: String, index: Int, adWrapper: AdWrapper) -> Unit)
    private lateinit var showCallBack: ((adWrapper: AdWrapper) -> Unit)
    /**
     * These two have no-op defaults, so unlike the lateinit callbacks they are safe to invoke
     * before setCallback.
     */
    var clickcallback: ((adWrapper: AdWrapper) -> Unit) = {}
    var allFailCallBack: ((adWrapper: AdWrapper) -> Unit) = {}

    /**
     * Matches by the place string. AD_Report and Nav are looked up in smallAdPool, and Open and
     * Int in fullAdPool. Any other tag returns false, so loadAdInstance never skips it.
     */
    private fun checkPoolHasPlace(adPlaceTag: AdPlaceTag): Boolean {
        return when (adPlaceTag) {
            AdPlaceTag.AD_Report, AdPlaceTag.Nav -> {
                AdManager.smallAdPool.any {
                    it.place.place == adPlaceTag.place
                }
            }

            AdPlaceTag.Open, AdPlaceTag.Int -> {
                AdManager.fullAdPool.any {
                    it.place.place == adPlaceTag.place
                }
            }

            else -> false
        }
    }

    /**
     * Increments the shared click count and persists it together with a timestamp. For example,
     * with navClickCount 3, the third click sets permissionNav to false and stores it.
     * loadAdInstancePlace then returns early for every "nav" request.
     */
    fun clickCount() {
        with(AdManager) {
            nowClickCount++
            SPStaticUtils.put("CLICK_COUNT", nowClickCount)
            SPStaticUtils.put("CLICK_TIME", System.currentTimeMillis())
            if (nowClickCount >= AdManager.navClickCount) {
                AdManager.permissionNav = false
                SPStaticUtils.put("CAN_LOAD_NAV", AdManager.permissionNav)
            }
        }
    }


    //加载具体的广告信息 index : 广告索引数据 0代表广告主次数 1代表第一次次数 以此类推
    fun loadAdInstancePlace(adWrapper: AdWrapper, index: Int = 0) {
        // The flag is set below, before dispatch, so a second call for the same wrapper returns
        // here while the first request is still in flight.
        if (adWrapper.adLoading) {
            return
        } else {
            // index must lie within innerAdList, otherwise this throws. The loaders read id, type
            // and weight from the wrapper, so these copies must come before dispatch.
            adWrapper.id = adWrapper.innerAdList[index].adId
            adWrapper.type = adWrapper.innerAdList[index].format
            adWrapper.weight = adWrapper.innerAdList[index].weight
            adWrapper.type = adWrapper.innerAdList[index].format
            // 没有开启原生 则不进行请求
            if (listOf("nav").contains(adWrapper.type) && !AdManager.permissionNav) {
                return
            }

            adWrapper.adLoading = true

            // Only "nav", "int" and "start" are handled. Any other format clears the flag so the
            // wrapper is not left marked as loading.
            when (adWrapper.type) {
                "nav" -> loadAdMobNavAdInstance(index, adWrapper)

                "int" -> loadAdMobIntAdInstance(index, adWrapper)

                "start" -> loadAdMobOpenAdInstance(index, adWrapper)

                else -> {
                    adWrapper.adLoading = false
                }
            }


        }
    }

    /**
     * Interstitial loader: a loaded ad goes into fullAdPool before successCallback is told which
     * list index succeeded.
     */
    private fun loadAdMobIntAdInstance(index: Int, adWrapper: AdWrapper) {
        AdMobInt().apply {
            setAdCallBack(object : AdCallBack {
                // Asks loadAdInstance to refill this placement; it loads only if the pool no
                // longer holds an ad for the place.
                override fun onShow() {
                    showCallBack.invoke(adWrapper)
                    loadAdInstance(adWrapper.place)
                }

                override fun onClick() {
                    clickcallback.invoke(adWrapper)
                }

                // closeCallBack fires once and is then cleared, so a later close does not run it
                // again.
                override fun onClose() {
                    AdManager.closeCallBack?.invoke()
                    AdManager.closeCallBack = null
                }

                override fun onLoadFail(code: String, msg: String) {
                    failCallBack.invoke(code, msg, index, adWrapper)
                    // True only for the last entry. With three entries, index 2 > 1 ends the chain
                    // with allFailCallBack, while index 1 requests index 2. failCallBack fires for
                    // every failed entry, the last one included.
                    if (index > adWrapper.innerAdList.size - 2) {
                        allFailCallBack.invoke(adWrapper)
                        return
                    }
                    return loadAdInstancePlace(adWrapper, index + 1)
                }

                override fun onLoadSuccess(adInstance: Any, adSource: Int) {
                    adWrapper.setAdInstance(adInstance)
                    AdManager.fullAdPool.add(adWrapper)
                    successCallback.invoke(adWrapper, index)
                }
            })
        }.loadingAd(adWrapper.id, adWrapper.place.place, adWrapper.type)
    }

    /**
     * Native loader: shares the fail chain and the refill-on-show behaviour with the other
     * loaders, and also counts clicks.
     */
    private fun loadAdMobNavAdInstance(index: Int, adWrapper: AdWrapper) {


        AdMobNav().apply {
            setAdCallBack(object : AdCallBack {
                override fun onShow() {
                    showCallBack.invoke(adWrapper)
                    loadAdInstance(adWrapper.place)
                }

                override fun onClick() {
                    clickcallback.invoke(adWrapper)
                    // Each native click counts toward navClickCount.
                    clickCount()
                }

                override fun onClose() {

                }

                override fun onLoadFail(code: String, msg: String) {
                    failCallBack.invoke(code, msg, index, adWrapper)

                    if (index > adWrapper.innerAdList.size - 2) {
                        allFailCallBack.invoke(adWrapper)
                        return
                    }

                    return loadAdInstancePlace(adWrapper, index + 1)
                }

                override fun onLoadSuccess(adInstance: Any, adSource: Int) {
                    // While showNavAd is set, the loaded ad goes straight to nativeAdCallMap
                    // instead of smallAdPool. No successCallback is sent in that case, and
                    // clearing the flag redirects only this one load.
                    if (AdManager.showNavAd) {
                        adWrapper.setAdInstance(adInstance)
                        AdManager.nativeAdCallMap?.getNavAdFromPool(adWrapper)
                        AdManager.showNavAd = false
                    } else {
                        adWrapper.setAdInstance(adInstance)
                        AdManager.smallAdPool.add(adWrapper)
                        successCallback.invoke(adWrapper, index)
                    }
                }
            })
        }.loadingAd(adWrapper.id, adWrapper.place.place, adWrapper.type)
    }

    /**
     * App-open loader, which handles results the same way as the interstitial loader and stores
     * them in fullAdPool.
     */
    private fun loadAdMobOpenAdInstance(index: Int, adWrapper: AdWrapper) {
        AdMobOpen().apply {
            setAdCallBack(object : AdCallBack {
                override fun onShow() {
                    showCallBack.invoke(adWrapper)
                    loadAdInstance(adWrapper.place)

                }

                override fun onClick() {
                    clickcallback.invoke(adWrapper)
                }

                override fun onClose() {
                    AdManager.closeCallBack?.invoke()
                    AdManager.closeCallBack = null

                }

                override fun onLoadFail(code: String, msg: String) {
                    failCallBack.invoke(code, msg, index, adWrapper)
                    if (index > adWrapper.innerAdList.size - 2) {
                        allFailCallBack.invoke(adWrapper)
                        return
                    }
                    return loadAdInstancePlace(adWrapper, index + 1)
                }

                override fun onLoadSuccess(adInstance: Any, adSource: Int) {
                    adWrapper.setAdInstance(adInstance)
                    AdManager.fullAdPool.add(adWrapper)
                    successCallback.invoke(adWrapper, index)
                }
            })
        }.loadingAd(adWrapper.id, adWrapper.place.place, adWrapper.type)
    }

    /**
     * Every load started here begins at index 0. A tag is skipped if its pool already has the
     * place, if the map has no wrapper for it, or if openBtn is false.
     */
    fun loadAdInstance(vararg adPlaceTag: AdPlaceTag) {
        for (item in adPlaceTag) {
            if (!checkPoolHasPlace(item)) {
                val wrapper = mAdConfigMap[item.place]
                if (wrapper != null && wrapper.openBtn) {
                    loadAdInstancePlace(wrapper)
                }
            }
        }

    }

    /**
     * Returns this so the helper can be built and configured in one chain.
     */
    fun setCallback(
        successCallback: ((adWrapper: AdWrapper, index: Int) -> Unit),
        failCallBack: ((code: String, msg: String, index: Int, adWrapper: AdWrapper) -> Unit),
        showCallBack: ((adWrapper: AdWrapper) -> Unit),
        clickCallBack: ((adWrapper: AdWrapper) -> Unit),
        allFailCallBack: ((adWrapper: AdWrapper) -> Unit)
    ): AdLoadHelper {
        this.successCallback = successCallback
        this.failCallBack = failCallBack
        this.showCallBack = showCallBack
        this.clickcallback = clickCallBack
        this.allFailCallBack = allFailCallBack
        return this
    }

}
