package com.example.flashboy

import com.example.flashboy.provider.ContextProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ParametersBuilder

/**
 * Logs name as a Firebase Analytics event, with parameters filled in by action.
 */
fun flog(name: String, action: (ParametersBuilder) -> Unit = {}) {
    val firebaseAnalytics = FirebaseAnalytics.getInstance(ContextProvider.context)
    val parametersBuilder = ParametersBuilder()
    action(parametersBuilder)
    name + "   " + parametersBuilder.bundle

    firebaseAnalytics.logEvent(name, parametersBuilder.bundle)
}
