// Stand-in for the VPN engine's tunnel thread (ics-openvpn style core with a native OpenVPN 3
// tunnel). Not the real engine: the "tunnel" is a plain socket to the profile's first server
// (TCP connect, or a UDP "HELLO" answered by any datagram); the byte counts it reports are the
// bytes that really cross that socket.
package com.module.opencore.core

import android.content.Context
import com.module.opencore.VpnProfile
import java.io.Closeable
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.atomic.AtomicLong

class OpenVPNThreadv3 private constructor(
    private val context: Context,
    private val profile: VpnProfile
) : Runnable {
    companion object {
        /** Seconds a connect (TCP) or the answer to the hello (UDP) may take. */
        @JvmStatic
        var connectTimeOut: Int = 15

        private const val TICK_MS = 100L
        private const val TICKS_PER_REPORT = 10
        private var current: OpenVPNThreadv3? = null

        /** Starts a tunnel for [profile]; a tunnel still running is closed without a report. */
        @Synchronized
        fun start(context: Context, profile: VpnProfile) {
            current?.close()
            val tunnel = OpenVPNThreadv3(context, profile)
            current = tunnel
            Thread(tunnel, "OpenVPNThreadv3").start()
        }

        /** Closes the running tunnel and reports NOPROCESS; false when none runs. */
        @Synchronized
        fun stop(): Boolean {
            val tunnel = current ?: return false
            current = null
            tunnel.close()
            VpnStatus.setConnectedVPNProfile(null)
            VpnStatus.updateStateString("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED)
            return true
        }

        /** A tunnel that ended by itself leaves with [state], unless it was stopped meanwhile. */
        @Synchronized
        private fun ended(tunnel: OpenVPNThreadv3, state: String, msg: String, level: ConnectionStatus) {
            if (current !== tunnel) return
            current = null
            tunnel.close()
            VpnStatus.updateStateString(state, msg, level)
        }
    }

    @Volatile
    private var closed = false
    @Volatile
    private var socket: Closeable? = null
    private var tcp: Socket? = null
    private var udp: DatagramSocket? = null
    private val bytesIn = AtomicLong()
    private var bytesOut = 0L

    private fun close() {
        closed = true
        try {
            socket?.close()
        } catch (_: Exception) {
        }
    }

    override fun run() {
        try {
            val connection = profile.mConnections.first()
            val address = InetSocketAddress(connection.mServerName, connection.mServerPort.toInt())
            val timeoutMs = connectTimeOut.coerceAtLeast(1) * 1000
            if (connection.mUseUdp) openUdp(address, timeoutMs) else openTcp(address, timeoutMs)
        } catch (e: Exception) {
            ended(this, "CONNECTION_TIMEOUT", e.toString(), ConnectionStatus.LEVEL_NONETWORK)
            return
        }
        synchronized(Companion) {
            if (closed) return
            ProfileManager.setConnectedVpnProfile(context, profile)
            VpnStatus.setConnectedVPNProfile(profile.mUuid)
            VpnStatus.updateStateString("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED)
        }
        try {
            moveTraffic()
        } catch (e: Exception) {
            ended(this, "NOPROCESS", e.toString(), ConnectionStatus.LEVEL_NOTCONNECTED)
        }
    }

    private fun openTcp(address: InetSocketAddress, timeoutMs: Int) {
        val s = Socket()
        socket = s
        if (closed) s.close()
        s.connect(address, timeoutMs)
        tcp = s
    }

    private fun openUdp(address: InetSocketAddress, timeoutMs: Int) {
        val s = DatagramSocket()
        socket = s
        if (closed) s.close()
        s.soTimeout = timeoutMs
        s.connect(address)
        val hello = "HELLO".toByteArray()
        s.send(DatagramPacket(hello, hello.size))
        val reply = DatagramPacket(ByteArray(2048), 2048)
        s.receive(reply)
        s.soTimeout = 0
        bytesOut = hello.size.toLong()
        bytesIn.set(reply.length.toLong())
        udp = s
    }

    /** Reads what the server sends on one thread; sends a chunk each tick and reports each second. */
    private fun moveTraffic() {
        val reader = Thread({
            try {
                val buffer = ByteArray(8192)
                while (!closed) {
                    val n = udp?.let { s ->
                        val packet = DatagramPacket(buffer, buffer.size)
                        s.receive(packet)
                        packet.length
                    } ?: tcp!!.getInputStream().read(buffer)
                    if (n < 0) break
                    bytesIn.addAndGet(n.toLong())
                }
            } catch (_: Exception) {
            }
        }, "OpenVPNThreadv3-in")
        reader.start()
        val chunk = ByteArray(256)
        var lastIn = bytesIn.get()
        var lastOut = bytesOut
        var ticks = 0
        while (!closed) {
            Thread.sleep(TICK_MS)
            if (!reader.isAlive) throw IOException("server closed the connection")
            val s = udp
            if (s != null) {
                s.send(DatagramPacket(chunk, chunk.size))
            } else {
                tcp!!.getOutputStream().apply { write(chunk); flush() }
            }
            bytesOut += chunk.size
            if (++ticks % TICKS_PER_REPORT == 0) {
                val totalIn = bytesIn.get()
                VpnStatus.updateByteCount(totalIn, bytesOut, totalIn - lastIn, bytesOut - lastOut)
                lastIn = totalIn
                lastOut = bytesOut
            }
        }
    }
}
