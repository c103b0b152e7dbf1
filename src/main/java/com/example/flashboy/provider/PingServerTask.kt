/*
 * Clears a server's selection flag and stores a fresh ping result on it, then returns that same
 * object.
 */
package com.example.flashboy.provider

import androidx.compose.runtime.mutableStateOf

import com.example.flashboy.network.PingHelper
import com.example.flashboy.network.bean.Server

import kotlinx.coroutines.CoroutineScope

class PingServerTask(private val server: Server) : suspend (CoroutineScope) -> Server {

    override suspend fun invoke(scope: CoroutineScope): Server {
        // A new state holder replaces the old one rather than having its value set to false.
        server.isSelect = mutableStateOf(false)
        server.ping = PingHelper.ping(server.hostServer)
        return server
    }
}
