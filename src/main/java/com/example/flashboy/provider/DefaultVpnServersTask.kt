/*
 * Wraps DataProvider.defaultVpnServers as a suspend block that can be passed to launch or async.
 */
package com.example.flashboy.provider

import kotlinx.coroutines.CoroutineScope

class DefaultVpnServersTask : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DataProvider.defaultVpnServers()
    }
}
