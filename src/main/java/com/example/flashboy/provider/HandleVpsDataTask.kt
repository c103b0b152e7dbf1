/*
 * Pings the free servers in a child coroutine, then passes the results to DataProvider.sortByCity
 * as a mutable list.
 */
package com.example.flashboy.provider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class HandleVpsDataTask : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val await = scope.async(block = PingServerJobTask())
        DataProvider.sortByCity(await.await().toMutableList())
    }
}
