/*
 * Application class that initializes the context and data providers at process start and then
 * tracks foreground and background transitions. Each return to the foreground on an activity other
 * than SplashActivity starts SplashActivity on top of it, while isBackGround mirrors the current
 * state for other code to read. flog sends a named Firebase Analytics event using the context set
 * up here.
 */
package com.example.flashboy

import android.app.Activity
import android.app.Application
import android.content.Intent

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.example.flashboy.provider.ContextProvider
import com.example.flashboy.provider.DataProvider
import com.example.flashboy.ui.splash.SplashActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ParametersBuilder

class FlashApplication : Application() {
    companion object {
        var isBackGround = false
        /**
         * Starts true and is never changed within this class.
         */
        var isClodLaunch = true
    }

    private fun appStatusChangedListener() {
        // 前后台监听
        AppUtils.registerAppStatusChangedListener(object : Utils.OnAppStatusChangedListener {
            override fun onForeground(activity: Activity) {
                isBackGround = false
                // Skipped when the splash screen itself comes forward, so it is not stacked on
                // itself.
                if (activity !is SplashActivity) {
                    activity.startActivity(
                        Intent(
                            activity,
                            SplashActivity::class.java
                        )
                    )
                }
            }

            override fun onBackground(activity: Activity) {
                isBackGround = true
            }
        })
    }

    override fun onCreate() {
        super.onCreate()
        // Runs first because Const.Network getters and flog read ContextProvider.context.
        ContextProvider.init(this)
        DataProvider.init(this)
        appStatusChangedListener()
    }

}

/**
 * Logs name as a Firebase Analytics event, with parameters filled in by action.
 */
fun flog(name: String, action: (ParametersBuilder) -> Unit = {}) {
    val firebaseAnalytics = FirebaseAnalytics.getInstance(ContextProvider.context)
    val parametersBuilder = ParametersBuilder()
    // The builder is filled before its bundle is read; with the default action the event is logged
    // without parameters.
    action(parametersBuilder)
    firebaseAnalytics.logEvent(name, parametersBuilder.bundle)
}
