// Stand-in for the VPN engine's server entry (ics-openvpn style core with a native tunnel).
// Not the real engine: only the fields the app's code sets.
package com.module.opencore.core

/** One server of a profile: host, port and transport. */
class Connection {
    var mServerName: String = "openvpn.example.com"
    var mServerPort: String = "1194"
    var mUseUdp: Boolean = true
    /** Connect timeout in seconds, as the app sets it. */
    var mConnectTimeout: Int = 0
}
