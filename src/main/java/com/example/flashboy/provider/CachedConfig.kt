package com.example.flashboy.provider

import com.example.flashboy.network.bean.ConfigBean
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun CoroutineScope.loadCachedConfig(): Job {
    try {
        DataProvider.context.openFileInput("config.txt").use {
            val configStr = it.readBytes().decodeToString()
            DataProvider.configBean = Gson().fromJson(configStr, ConfigBean::class.java)
        }
    } catch (e: Exception) {
        // No readable cached config, fall back to the defaults
        DataProvider.useDefaultConfig()
    }
    // Runs on both paths, so the cached or default config is applied before any network fetch.
    DataProvider.dealConfig()
    launch {
        DataProvider.fetchConfig()
    }
    // Only the job that starts the refresh is returned; the polling runs in DataProvider's scope,
    // so cancelling this job leaves it and the fetch job running.
    return launch {
        DataProvider.refreshConfig()
    }
}
