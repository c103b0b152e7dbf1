/*
 * Launches a loop that waits DataProvider.obtainget, then fetches the config again, until the
 * returned job is cancelled.
 */
package com.example.flashboy.provider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

fun CoroutineScope.startConfigPolling() = launch {
    while (isActive) {
        delay(DataProvider.obtainget)
        DataProvider.fetchConfig()
    }
}
