/*
 * Writes configBean as JSON to the private file config.txt, replacing its contents, and swallows
 * any exception.
 */
package com.example.flashboy.provider

import android.content.Context
import com.google.gson.Gson

internal suspend inline fun writeConfigFile() {
    try {
        val string = Gson().toJson(DataProvider.configBean)
        val bytes = string.encodeToByteArray()
        DataProvider.context.openFileOutput("config.txt", Context.MODE_PRIVATE).use {
            it.flush()
            it.write(bytes)
        }
    } catch (ignore: Exception) {
    }
}
