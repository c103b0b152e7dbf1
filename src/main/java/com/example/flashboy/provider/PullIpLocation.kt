/*
 * Fetches the IP location, stores it in DataProvider.ipBean and returns it; on any exception it
 * returns null and leaves ipBean unchanged.
 */
package com.example.flashboy.provider

import com.example.flashboy.network.ServiceCreator

internal suspend inline fun pullIpLocation() = try {
    DataProvider.ipBean = ServiceCreator.api.getLocationJson()
    DataProvider.ipBean
} catch (e: Exception) {
    null
}
