package com.example.flashboy.ui.speed

internal fun runTestJobDone(speedActivity: SpeedActivity) {
    // Only delegates to jumpNext; runTestJobFailed does the same.
    speedActivity.jumpNext()
}
