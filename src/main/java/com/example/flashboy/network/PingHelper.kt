package com.example.flashboy.network

import java.net.InetAddress

object PingHelper {
    private const val TIMEOUT = 3000

    /**
     * Milliseconds the host takes to answer an echo request; TIMEOUT when it does not answer.
     */
    fun ping(host: String): Long {
        val start = System.currentTimeMillis()
        return try {
            if (InetAddress.getByName(host).isReachable(TIMEOUT)) System.currentTimeMillis() - start else TIMEOUT.toLong()
        } catch (e: Exception) {
            TIMEOUT.toLong()
        }
    }
}
