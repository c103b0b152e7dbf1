package com.example.flashboy.ui.speed

@Suppress("ClassName")
internal class HasFocusAfterDownValue(private val speedActivity: SpeedActivity) : (Long?) -> Unit {
    override fun invoke(it: Long?) {
        // Zero readings are skipped, so count grows once per nonzero download sample.
        if (it != 0L) {
            speedActivity.count += 1
            speedActivity.downValues += it!!
            speedActivity.downValueState.value = it
        }
    }
}
