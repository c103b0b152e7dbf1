package com.example.flashboy.ui.speed

@Suppress("FunctionName")
internal fun runTestJobStep3(speedActivity: SpeedActivity) {
    // Only delegates to jumpNext; step 2 does the same.
    speedActivity.jumpNext()
}
