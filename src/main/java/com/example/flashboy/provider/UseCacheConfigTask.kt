/*
 * Wraps DataProvider.useCacheConfig as a suspend block that InitTask launches next to the other
 * loaders.
 */
package com.example.flashboy.provider

import kotlinx.coroutines.CoroutineScope

class UseCacheConfigTask : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DataProvider.useCacheConfig()
    }
}
