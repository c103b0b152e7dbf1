/*
 * Starts three loader tasks as sibling coroutines in the caller's scope.
 */
package com.example.flashboy.provider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 并行启动：
 * 1. fetchIpLocation
 * 2. defaultVpnServers
 * 3. useCacheConfig
 */

class InitTask : suspend (CoroutineScope) -> Unit {

    /**
     * Returns as soon as the three jobs are launched, so the scope, not this call, waits for them
     * to finish.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        scope.launch(block = FetchIpLocationTask())
        scope.launch(block = DefaultVpnServersTask())
        scope.launch(block = UseCacheConfigTask())
    }
}
