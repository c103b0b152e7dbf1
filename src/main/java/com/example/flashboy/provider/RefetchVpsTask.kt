/*
 * Launches the refresh loop in the given scope and returns its Job, so a caller can cancel the
 * loop.
 */
package com.example.flashboy.provider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RefetchVpsTask : suspend (CoroutineScope) -> Job {
    override suspend fun invoke(scope: CoroutineScope): Job {
        return scope.launch(block = RefetchVpsLoopTask())
    }
}
