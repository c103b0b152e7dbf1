/*
 * Declares a VPN proxy contract in which callers supply candidate servers with optional
 * credentials and a certificate, and can start or drop the link.
 */
package com.module.opencore.mycore

import com.module.opencore.core.ConfigParser

interface VpnProxyInstance{

    data class VpnConnection(val name:String,
                               val serverAddress:String,
                               val portNumber:String,
                               val usingUdp:Boolean = true,
                               val portTimeOut:Int = 15
    )
    /**
     * Unlike VpnConnection, usingUdp and connectionSuccess are Int values here, not Boolean.
     */
    data class PortResultInfo(val serverAddress:String,
                                val portNumber:String,
                                val usingUdp:Int,
                                val connectionTime:Long,
                                val connectionSuccess:Int
    )


    /**
     * Credentials default to empty strings when omitted.
     */
    fun setConnectList(connections: List<VpnConnection>,userName: String = "",userPwd:String = "")
    /**
     * Declares ConfigParser.ConfigParseError as a possible failure for the certificate text.
     */
    @Throws(ConfigParser.ConfigParseError::class)
    fun assignCertificate(certificate: String)
    enum class VPNState{
        CONNECTED,
        CONNECTING,
        CONNECTION_FAILED,
        CONNECTION_NOT
    }
    fun linkStart()
    fun linkDrop()

}
