// Stand-in for the VPN engine's .ovpn parser (ics-openvpn style core with a native tunnel).
// Not the real engine: it reads only the lines the stand-in tunnel needs (remote, proto, port)
// and ignores every other directive.
package com.module.opencore.core

import com.module.opencore.VpnProfile
import java.io.BufferedReader
import java.io.IOException
import java.io.Reader

/** Reads a plain client config and turns it into a [VpnProfile]. */
class ConfigParser {
    /** The config text has a directive the parser cannot use. */
    class ConfigParseError(message: String) : Exception(message)

    /** Each `remote` line as its arguments: host, then optional port and proto. */
    private val remotes = mutableListOf<List<String>>()
    private var proto = "udp"
    private var port = "1194"

    @Throws(IOException::class, ConfigParseError::class)
    fun parseConfig(reader: Reader) {
        val lines = BufferedReader(reader)
        while (true) {
            val line = lines.readLine()?.trim() ?: break
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue
            }
            val args = line.split(Regex("\\s+"))
            when (args[0]) {
                "remote" -> {
                    if (args.size < 2) throw ConfigParseError("remote without a host: $line")
                    remotes.add(args.drop(1))
                }
                "proto" -> proto = args.getOrNull(1) ?: throw ConfigParseError("proto without a value")
                "port" -> {
                    port = args.getOrNull(1) ?: throw ConfigParseError("port without a value")
                    if (port.toIntOrNull() == null) throw ConfigParseError("bad port: $port")
                }
            }
        }
    }

    /** One [Connection] per `remote` line; `port` and `proto` fill what a remote leaves out. */
    @Throws(ConfigParseError::class)
    fun convertProfile(): VpnProfile {
        if (remotes.isEmpty()) throw ConfigParseError("no remote in config")
        val profile = VpnProfile()
        profile.mConnections = remotes.map { remote ->
            Connection().apply {
                mServerName = remote[0]
                mServerPort = remote.getOrElse(1) { port }
                mUseUdp = !remote.getOrElse(2) { proto }.startsWith("tcp")
            }
        }.toTypedArray()
        return profile
    }
}
