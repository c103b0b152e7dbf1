// Stand-in for the VPN engine's profile store (ics-openvpn style core with a native tunnel).
// Not the real engine: it keeps the profiles in memory and notes their names, the list and the
// connected profile in SharedPreferences.
package com.module.opencore.core

import android.content.Context
import android.content.SharedPreferences
import com.module.opencore.VpnProfile

/** Keeps the known profiles and which one is connected. */
class ProfileManager private constructor() {
    private val profiles = LinkedHashMap<String, VpnProfile>()

    fun addProfile(profile: VpnProfile) {
        profiles[profile.mUuid] = profile
    }

    fun saveProfileList(context: Context) {
        prefs(context).edit().putStringSet(KEY_LIST, profiles.keys.toSet()).apply()
    }

    companion object {
        private const val PREFS = "VPNList"
        private const val KEY_LIST = "vpnlist"
        private const val KEY_CONNECTED = "lastConnectedProfile"
        private var instance: ProfileManager? = null

        private fun prefs(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ProfileManager {
            return instance ?: ProfileManager().also { instance = it }
        }

        @JvmStatic
        fun saveProfile(context: Context, profile: VpnProfile) {
            prefs(context).edit().putString(profile.mUuid, profile.mName).apply()
        }

        /** Notes [profile] as the connected one; the tunnel calls this once it is up. */
        @JvmStatic
        fun setConnectedVpnProfile(context: Context, profile: VpnProfile) {
            prefs(context).edit().putString(KEY_CONNECTED, profile.mUuid).apply()
        }

        @JvmStatic
        fun setConntectedVpnProfileDisconnected(context: Context) {
            prefs(context).edit().remove(KEY_CONNECTED).apply()
        }
    }
}
