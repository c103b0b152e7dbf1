/*
 * Keeps the ad configuration by place, two pools of loaded ads, and the home native ad click
 * limit, which is persisted through SPStaticUtils. initAdMapConfig must run first: with no stored
 * map the pool getters call their fallback or do nothing, and no load starts. Ads are taken from
 * the pools by weight. When a place has no pooled ad and its openBtn is on, AdLoadHelper is
 * started for it. Load results feed skipTag, which canSpeedAnim clears and rebuilds to decide
 * whether both the open and nav stages can be skipped.
 */
package com.example.flashboy.flashAd

import android.app.Activity
import com.blankj.utilcode.util.SPStaticUtils
import com.example.flashboy.FlashApplication
import com.example.flashboy.flashAd.base.AdPlaceTag
import com.example.flashboy.flashAd.base.AdWrapper
import com.example.flashboy.flashAd.callback.NavAdCallback
import java.util.TimeZone
import java.util.concurrent.ConcurrentLinkedQueue

object AdManager {

    private var TAG = "AdLog"

    //入口字典
    private var mAdConfigMap: Map<String, AdWrapper>? = null

    /**
     * Holds loaded small ads; getSmallAdFromPool removes an ad when it hands it out, and
     * clearAdPool drops stale ones.
     */
    val smallAdPool = ConcurrentLinkedQueue<AdWrapper>()

    val fullAdPool = ConcurrentLinkedQueue<AdWrapper>()

    //首页原生广告是否允许加载
    var permissionNav = true

    //首页广告点击次数上限，默认3次
    var navClickCount = 3

    //点击跳转次数
    var nowClickCount = SPStaticUtils.getInt("CLICK_COUNT", 0)

    /**
     * Places that only the old map had are dropped. resetUpNavLimit runs after the merge even when
     * the merge throws, so clickLimit is applied on every call.
     */
    fun initAdMapConfig(adMap: Map<String, AdWrapper>, clickLimit: Int = 3) {
        try {
            // The first call stores the map. Later calls take the new map's places, keeping the
            // stored wrapper of a place that both maps have, with the fields copied in.
            mAdConfigMap?.let { map ->
                mAdConfigMap = adMap.mapValues { (id, wrapper) ->
                    map[id]?.apply {
                        place = wrapper.place
                        openBtn = wrapper.openBtn
                        innerAdList = wrapper.innerAdList
                    } ?: wrapper
                }
            } ?: let {
                mAdConfigMap = adMap //获取后赋值
            }
        } catch (e: Exception) {
        }
        resetUpNavLimit(clickLimit)
    }

    /**获取首页广告次数限制*/
    private fun resetUpNavLimit(limit: Int) {
        // A limit of 0 becomes 1; other values, negative ones included, are kept as given.
        navClickCount = if (limit == 0) 1 else limit
        nowClickCount = SPStaticUtils.getInt("CLICK_COUNT", 0)
        val clickTime = SPStaticUtils.getLong("CLICK_TIME", 0L)  //上次点击时间

        permissionNav = SPStaticUtils.getBoolean("CAN_LOAD_NAV", true)
        //如果首页开关在关闭的情况下，上次点击时间早于今天也恢复开关。
        if (!permissionNav && ((getTodayTime() - clickTime) >= 1)) {
            // getTodayTime is local midnight, so a clickTime before today reopens nav, and the
            // count, time and flag are cleared both in memory and in storage. A stored clickTime
            // of 0 always passes this check.
            nowClickCount = 0
            permissionNav = true
            SPStaticUtils.put("CAN_LOAD_NAV", permissionNav)
            SPStaticUtils.put("CLICK_TIME", 0L)
            SPStaticUtils.put("CLICK_COUNT", 0)
        }
    }

    private var skipTag = mutableListOf<String>()
    fun canSpeedAnim(): Boolean {
        mAdConfigMap?.let {
            // Tags added by the load callbacks are wiped here, so only the config and the current
            // pools decide the result.
            skipTag.clear()
            if (it["open"]?.openBtn == false)
                skipTag.add("start")

            if (it["nav"]?.openBtn == false)
                skipTag.add("nav")

            //如果兜底广告在池子里也这阶段也速跳
            val openList = fullAdPool.filter { w -> w.place.place == AdPlaceTag.Open.place }
            // The result is true only when both "start" and "nav" are present, for example open
            // disabled in config plus a Nav ad in smallAdPool.
            if (openList.isNotEmpty()) skipTag.add("start")

            val navList = smallAdPool.filter { s -> s.place.place == AdPlaceTag.Nav.place }
            if (navList.isNotEmpty()) skipTag.add("nav")

            //默认都少广告了才会速跳
            if (skipTag.contains("start") && skipTag.contains("nav"))
                return true
        }
        // Without stored config the result is always false.
        return false
    }

    fun clearAdPool() {
        val now = System.currentTimeMillis()
        //超过1小时的广告从池子里移除
        val smallList = smallAdPool.filter { item -> now - item.time >= 3600000 }
        val fullList = fullAdPool.filter { item -> now - item.time >= 3600000 }
        smallAdPool.removeAll(smallList.toSet())
        fullAdPool.removeAll(fullList.toSet())
    }

    fun getAdByPlace(place: String): AdWrapper? {
        return mAdConfigMap?.get(place)
    }

    //获取大广告，如果有就展示，没有就回调跳转
    fun getFullAdFromPool(activity: Activity, adPlaceTag: AdPlaceTag, closeAction: () -> Unit) {
        mAdConfigMap?.let {
            if (FlashApplication.isBackGround) {
                closeAction.invoke()
                return
            }

            // A load starts only when no pooled ad has this exact place and that place's openBtn
            // is set. Selection below still uses the current pool.
            if (fullAdPool.none { f -> f.place.place == adPlaceTag.place }) {  //先查对应的广告位有没有
                it[adPlaceTag.place]?.let { list ->
                    if (list.openBtn) {
                        loadAdInstance(adPlaceTag)            //没有时去获取
                    }
                }
            }

            // Candidates match by type, not by place, so an ad loaded for another place of a
            // listed type can be shown here.
            val sortList = fullAdPool.filter { f -> adPlaceTag.adPlaceType.contains(f.type) }.sortedByDescending { a -> a.weight }

            if (sortList.isEmpty()) {
                closeAction.invoke()
                return
            }
            // Stored only on the path where a show can happen; the empty and no-match paths call
            // closeAction directly.
            closeCallBack = closeAction
            val minWeight = sortList.last().weight

            // example 1 2 3  存在最小权重  大于最小权重就展示
            // example 3 3 3  存在最小权重  size等于1就展示（每个权重的广告都展示）
            sortList.firstOrNull { f -> sortList.size == 1 || f.weight > minWeight }?.run {
                fullAdPool.remove(this)
                this.showFullAd(activity)
                return
            } ?: fullAdPool.firstOrNull { i -> i.place.place == adPlaceTag.place }?.run {
                fullAdPool.remove(this)
                this.showFullAd(activity)
                return
            }

        } ?: let {
            closeAction.invoke()
            return
        }
        // Reached when candidates exist but none is picked, for example two weight-2 ads, neither
        // with this place.
        closeAction.invoke()
    }

    private fun getTodayTime(): Long {
        val timeMillis = System.currentTimeMillis()
        val offset = TimeZone.getDefault().rawOffset
        // Subtracts the time since local midnight. With an offset of +8 h at 10:00 local time,
        // (timeMillis + offset) % 86400000 is 36000000, so the result is local 00:00 in epoch
        // millis. rawOffset ignores daylight saving.
        return timeMillis - (timeMillis + offset) % (24 * 60 * 60 * 1000)
    }

    var closeCallBack : (() -> Unit)? = null

    //小广告控制
    fun getSmallAdFromPool(adPlaceTag: AdPlaceTag, navAdCallback: NavAdCallback) {
        mAdConfigMap?.let {
            if (FlashApplication.isBackGround) {
                // Leaves only the let block, so in background no callback is stored and no ad is
                // delivered.
                return@let
            }
            nativeAdCallMap = navAdCallback
            if (smallAdPool.none { w -> w.place.place == adPlaceTag.place }) {
                it[adPlaceTag.place]?.let { tag ->
                    if (tag.openBtn){
                        // showNavAd stays true when a load starts and no pooled ad is handed over
                        // below.
                        showNavAd = true
                        loadAdInstance(adPlaceTag)
                    }
                }
            }
            val sortList = smallAdPool.filter { f -> adPlaceTag.adPlaceType.contains(f.type) }.sortedByDescending { a -> a.weight }

            var wrapper: AdWrapper? = null
            if (sortList.isNotEmpty()) {
                val minWeight = sortList.last().weight
                // The order is: an ad above the minimum weight, then the first with this exact
                // place, then the top candidate if openBtn is true. Each let body ends in an
                // assignment and yields Unit, so a found ad stops the chain.
                sortList.firstOrNull { f -> f.weight > minWeight }?.let { w ->
                    wrapper = w
                } ?: sortList.firstOrNull { f -> f.place.place == adPlaceTag.place }?.let { c ->
                    wrapper = c
                } ?: run {
                    if (it[adPlaceTag.place]?.openBtn == true)
                        wrapper = sortList.first()
                }
            }

            wrapper?.run {
                smallAdPool.remove(this)
                // The wrapper leaves the pool before the callback receives it, and showNavAd is
                // cleared afterwards.
                nativeAdCallMap?.getNavAdFromPool(this)
                showNavAd = false
                return
            }
        }
    }

    var nativeAdCallMap: NavAdCallback? = null
    var showNavAd = false
    /**
     * Passing null detaches the current receiver.
     */
    fun setNavAdCall(navAdCallback: NavAdCallback?) {
        nativeAdCallMap = navAdCallback
        showNavAd = false
    }

    /**
     * Nothing loads without stored config, and each call builds a new AdLoadHelper over the
     * current map.
     */
    fun loadAdInstance(vararg adPlaceTag: AdPlaceTag) {
        mAdConfigMap?.let { adConfigMap ->
            AdLoadHelper(adConfigMap).apply {
                // A successful Open or Nav load adds its place string to skipTag once. A failure
                // clears the wrapper's adLoading flag, and an all-failed result adds "nav" or
                // "start" without a duplicate check.
                setCallback(
                    successCallback = { wrapper, index ->
                        if (wrapper.place == AdPlaceTag.Open || wrapper.place == AdPlaceTag.Nav)
                            wrapper.place.place.takeIf { !skipTag.contains(it) }?.run { skipTag.add(this) }

                    },
                    failCallBack = { code, msg, index, wrapper ->
                        wrapper.adLoading = false
                    },
                    showCallBack = {
                    },
                    clickCallBack = {

                    },
                    allFailCallBack = { ks ->
                        if (ks.place == AdPlaceTag.Nav)
                            skipTag.add("nav")
                        if (ks.place == AdPlaceTag.Open)
                            skipTag.add("start")
                    }
                ).loadAdInstance(*adPlaceTag)
            }
        }
    }

}
