/*
 * Pings each server in DataProvider's free list and returns the updated servers in the same order
 * as that list.
 */
package com.example.flashboy.provider

import com.example.flashboy.network.bean.Server

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class PingServerJobTask : suspend (CoroutineScope) -> List<Server> {
    override suspend fun invoke(scope: CoroutineScope): List<Server> {
        // Ping every free server concurrently and wait for all results
        return DataProvider._vpsList.responseData.freeLists.map {
            // Each async is a child of the caller's scope, so one failing ping makes awaitAll
            // throw.
            scope.async(block = PingServerTask(it))
        }.awaitAll().toMutableList()
    }
}
