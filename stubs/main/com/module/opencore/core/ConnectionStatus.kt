// Stand-in for the VPN engine's connection level enum (ics-openvpn style core with a native
// tunnel). Not the real engine: only the levels the stand-in tunnel reports.
package com.module.opencore.core

/** Coarse level passed with each state string to [VpnStatus.StateListener]. */
enum class ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_NONETWORK,
    LEVEL_NOTCONNECTED
}
