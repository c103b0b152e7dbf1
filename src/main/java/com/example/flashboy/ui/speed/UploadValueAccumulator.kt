/*
 * Adds each nonzero upload reading to the activity's running total and publishes it as current
 * state.
 */
package com.example.flashboy.ui.speed

internal class UploadValueAccumulator(private val speedActivity: SpeedActivity) : (Long?) -> Unit {
    override fun invoke(it: Long?) {
        if (it != 0L) {
            speedActivity.uploadValues += it!!
            speedActivity.uploadValueState.value = it
        }
    }
}
