// Stand-in for the VPN engine's AIDL service interface (ics-openvpn style core with a native
// tunnel). Not the real engine: in-process only, the binder is handed out as a local interface.
package com.module.opencore.core

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

/** What [OpenVPNService]'s binder offers to the app. */
interface IOpenVPNServiceInternal : IInterface {
    fun stopVPN(replaceConnection: Boolean): Boolean

    abstract class Stub : Binder(), IOpenVPNServiceInternal {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            private const val DESCRIPTOR = "com.module.opencore.core.IOpenVPNServiceInternal"

            /** The service's interface behind [obj], or null when there is none (e.g. no binder). */
            @JvmStatic
            fun asInterface(obj: IBinder?): IOpenVPNServiceInternal? {
                return obj?.queryLocalInterface(DESCRIPTOR) as? IOpenVPNServiceInternal
            }
        }
    }
}
