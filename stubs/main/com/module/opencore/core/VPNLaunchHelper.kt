// Stand-in for the VPN engine's launcher (ics-openvpn style core with a native tunnel).
// Not the real engine: it starts the plain-socket tunnel of OpenVPNThreadv3.
package com.module.opencore.core

import android.content.Context
import com.module.opencore.VpnProfile

object VPNLaunchHelper {
    /** Reports CONNECTING, then connects to the profile's first server on a background thread. */
    @JvmStatic
    fun startOpenVpn(startprofile: VpnProfile, context: Context) {
        VpnStatus.updateStateString("CONNECTING", "", ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET)
        OpenVPNThreadv3.start(context.applicationContext, startprofile)
    }
}
