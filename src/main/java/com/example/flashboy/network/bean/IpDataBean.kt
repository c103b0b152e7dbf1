/*
 * Location response of getLocationJson; every field is nullable and defaults to null.
 */
package com.example.flashboy.network.bean

data class IpDataBean(
    val query: String? = null,
    val country: String? = null,
    val countryCode: String? = null,
    val regionName: String? = null,
    val city: String? = null,
    val lat: Double? = null,
    val lon: Double? = null
)
