package com.module.opencore.mycore

import android.util.Log

private const val TAG = "VpnCore"

/** Writes this text to the debug log under the VPN core's tag. */
fun String.log() {
    Log.d(TAG, this)
}
