/*
 * Fetches the global config, caches it, then applies it through dealConfig, and logs success or
 * failure with the exception message.
 */
package com.example.flashboy.provider

import android.util.Log
import com.example.flashboy.flog
import com.example.flashboy.network.ServiceCreator

/**
 * The Int returned is Log.d's result from whichever branch ran, not a success flag.
 */
internal suspend inline fun pullConfig(): Int {
    return try {
        flog("Backend_pull_R") {}
        DataProvider.configBean = ServiceCreator.api.requestConfig()
        DataProvider.cacheConfig()
        DataProvider.dealConfig()
        flog("Backend_pull_success_T") {}

        Log.d(DataProvider.TAG, "全局配置线上成功:${DataProvider.configBean}")
    } catch (e: Exception) {
        flog("Backend_pull_failure_Y") {
            e.message?.let { message -> it.param("Respond", message) }
        }
        Log.d(DataProvider.TAG, "全局配置线上失败: ${e.message}")
    }
}
