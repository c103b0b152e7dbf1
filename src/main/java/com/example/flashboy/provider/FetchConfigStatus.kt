package com.example.flashboy.provider

/**
 * Where the config in use came from.
 */
object FetchConfigStatus {
    const val CACHE = 0
    const val NETWORK = 1
}
