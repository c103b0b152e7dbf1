package com.example.flashboy.ui.speed

@Suppress("FunctionName")
internal fun runTestJobStep2(speedActivity: SpeedActivity) {
    // Only delegates to jumpNext; step 3 does the same.
    speedActivity.jumpNext()
}
