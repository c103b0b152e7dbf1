package com.example.flashboy.network.bean

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

data class Server(
    val serverSName: String = "",
    val hostServer: String = "",
    val abbr: String = "",
    val city: String = "",
    val vpName: String = "",
    val serverPassWord: String = "",
    val p_crypt: String = "",
    val servereLoad: Int = 0,
    var ping: Long = 0
) {
    /** Whether the server list shows this server as chosen; not part of the JSON. */
    @Transient
    var isSelect: MutableState<Boolean> = mutableStateOf(false)
}
