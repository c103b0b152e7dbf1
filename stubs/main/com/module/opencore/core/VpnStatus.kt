// Stand-in for the VPN engine's status hub (ics-openvpn style core with a native tunnel).
// Not the real engine: it passes what the stand-in tunnel reports on to the listeners, on the
// main thread.
package com.module.opencore.core

import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

object VpnStatus {
    interface StateListener {
        fun updateState(state: String, logmessage: String, localizedResId: Int, level: ConnectionStatus, intent: Intent?)
        fun setConnectedVPN(uuid: String?)
    }

    interface ByteCountListener {
        /** Totals since the tunnel came up, and what moved during the last second. */
        fun updateByteCount(bytesIn: Long, bytesOut: Long, diffIn: Long, diffOut: Long)
    }

    private val stateListeners = CopyOnWriteArrayList<StateListener>()
    private val byteCountListeners = CopyOnWriteArrayList<ByteCountListener>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun addStateListener(sl: StateListener) {
        stateListeners.addIfAbsent(sl)
    }

    @JvmStatic
    fun addByteCountListener(bcl: ByteCountListener) {
        byteCountListeners.addIfAbsent(bcl)
    }

    @JvmStatic
    fun removeStateListener(sl: StateListener) {
        stateListeners.remove(sl)
    }

    @JvmStatic
    fun removeByteCountListener(bcl: ByteCountListener) {
        byteCountListeners.remove(bcl)
    }

    @JvmStatic
    fun updateStateString(state: String, msg: String, level: ConnectionStatus) {
        mainHandler.post { stateListeners.forEach { it.updateState(state, msg, 0, level, null) } }
    }

    @JvmStatic
    fun setConnectedVPNProfile(uuid: String?) {
        mainHandler.post { stateListeners.forEach { it.setConnectedVPN(uuid) } }
    }

    @JvmStatic
    fun updateByteCount(bytesIn: Long, bytesOut: Long, diffIn: Long, diffOut: Long) {
        mainHandler.post { byteCountListeners.forEach { it.updateByteCount(bytesIn, bytesOut, diffIn, diffOut) } }
    }
}
