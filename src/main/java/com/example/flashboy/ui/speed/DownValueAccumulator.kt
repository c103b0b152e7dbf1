package com.example.flashboy.ui.speed

internal class DownValueAccumulator(private val speedActivity: SpeedActivity) : (Long?) -> Unit {
    override fun invoke(it: Long?) {
        // Zero readings are skipped; count starts at 1, so the first nonzero sample does not add.
        if (it != 0L) {
            if (speedActivity.downValues != 0L) speedActivity.count += 1
            speedActivity.downValues += it!!
            speedActivity.downValueState.value = it
        }
    }
}
