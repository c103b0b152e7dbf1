// Stand-in for the VPN engine's service (ics-openvpn style core with a native tunnel).
// Not the real engine: no tun device is set up; its binder stops the plain-socket tunnel.
package com.module.opencore.core

import android.content.Intent
import android.net.VpnService
import android.os.IBinder

class OpenVPNService : VpnService() {
    companion object {
        const val START_SERVICE = "de.module.openvpn.START_SERVICE"
    }

    private val binder = object : IOpenVPNServiceInternal.Stub() {
        /** Closes the running tunnel; false when none runs. */
        override fun stopVPN(replaceConnection: Boolean): Boolean = OpenVPNThreadv3.stop()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return if (intent?.action == START_SERVICE) binder else super.onBind(intent)
    }
}
