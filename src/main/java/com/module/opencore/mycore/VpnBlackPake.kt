package com.module.opencore.mycore

import android.content.Context

/**
 * The apps excluded from the VPN (package names), kept in SharedPreferences.
 */
object VpnBlackPake {
    private const val PREFS = "vpn_black_list"
    private const val KEY = "black_list"

    fun setTheBlackList(context: Context, packages: Set<String>) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putStringSet(KEY, HashSet(packages)).apply()
    }

    /** A copy of the stored set; empty when nothing was stored. */
    fun getTheBlackList(context: Context): Set<String> {
        val stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(KEY, null)
        return stored?.toSet() ?: emptySet()
    }
}
