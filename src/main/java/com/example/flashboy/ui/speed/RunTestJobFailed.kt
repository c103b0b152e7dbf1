package com.example.flashboy.ui.speed

internal fun runTestJobFailed(speedActivity: SpeedActivity) {
    // Only delegates to jumpNext; runTestJobDone does the same.
    speedActivity.jumpNext()
}
