/*
 * Holds one server's login details, ping time and country, plus its TCP and UDP ports as strings.
 */
package com.example.flashboy.ui.main.logic

data class ConnectionEntity(
    var serverName: String = "",
    var hostAddress: String = "",
    var password: String = "",
    var username: String = "",

    var pingTime:Int = 1000,
    var country: String = "",

    var entcpPorts:MutableList<String> = arrayListOf(),
    var enudpPorts:MutableList<String> = arrayListOf()
)
