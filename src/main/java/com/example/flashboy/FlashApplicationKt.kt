package com.example.flashboy

import com.example.flashboy.provider.ContextProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder

/**
 * Logs the receiver string as a Firebase Analytics event name, with parameters filled in by
 * action.
 */
fun String.flog(action: ParametersBuilder.() -> Unit = {}) {
    val firebaseAnalytics = FirebaseAnalytics.getInstance(ContextProvider.context)
    val parametersBuilder = ParametersBuilder()
    parametersBuilder.action()
    this + "   " + parametersBuilder.bundle

    firebaseAnalytics.logEvent(this, parametersBuilder.bundle)
}
