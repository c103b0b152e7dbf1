/*
 * Loops until its scope is inactive, refreshing the default server list on a fixed timer;
 * RefetchVpsTask launches it as a job.
 */
package com.example.flashboy.provider

import com.module.opencore.mycore.VpnProxyManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class RefetchVpsLoopTask : suspend (CoroutineScope) -> Unit {
    // Every 30 minutes, reload the servers while no VPN connection is up
    override suspend fun invoke(scope: CoroutineScope) {
        if (!scope.isActive) return
        // 1000 * 60 * 30L is 1,800,000 ms, so the first refresh comes after a full wait, not at
        // start.
        delay(1000 * 60 * 30L)
        do {
            if (!VpnProxyManager.isConnected()) DataProvider.defaultVpnServers()
            if (!scope.isActive) break
            delay(1000 * 60 * 30L)
        } while (true)
    }
}
