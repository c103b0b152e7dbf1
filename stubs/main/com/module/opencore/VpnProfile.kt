// Stand-in for the VPN engine's profile class (ics-openvpn style core with a native tunnel).
// Not the real engine: it holds only the fields the app's code sets and reads.
package com.module.opencore

import com.module.opencore.core.Connection
import java.util.UUID

/**
 * One VPN profile: its servers and the credentials the app sets. The stand-in tunnel connects
 * to the first entry of [mConnections].
 */
class VpnProfile {
    /** Key under which [com.module.opencore.core.ProfileManager] keeps the profile. */
    val mUuid: String = UUID.randomUUID().toString()
    var mName: String = "converted Profile"
    var mConnections: Array<Connection> = emptyArray()
    var mUsername: String? = null
    var mPassword: String? = null
    var mAuthenticationType: Int = 2
    var mCheckRemoteCN: Boolean = true
}
