package com.example.flashboy.provider

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

/**
 * Holds the Application context for code that has no Context of its own.
 */
@SuppressLint("StaticFieldLeak")
object ContextProvider {
    lateinit var context: Context

    fun init(application: Application) {
        context = application
    }
}
