/*
 * Refreshes the shared server list from the network and returns true on success. The current list
 * is copied, cleared and refilled through handleVpsData. On any exception the copy is restored and
 * the failure is logged with its message. Only if the raw data field still cannot be read is a
 * bundled asset decoded and parsed as a fallback.
 */
package com.example.flashboy.provider

import codec.Decoder
import com.example.flashboy.flog
import com.example.flashboy.network.ServiceCreator
import com.example.flashboy.network.bean.VpsBean
import com.google.gson.Gson

internal suspend inline fun fetchVpnServers(): Boolean {
    val backupVpsList = DataProvider.vpsList.toList()

    try {
        DataProvider.vpsList.clear()

        flog("Vpn_list_Q") {}
        DataProvider._vpsList = ServiceCreator.api.requestVps()
        DataProvider.handleVpsData()
        flog("Vpn_list_success_W") {}

        return true
    } catch (e: Exception) {
        // Restore the previous list before reporting the failure
        DataProvider.vpsList.addAll(backupVpsList)

        flog("Vpn_list_failure_E") {
            e.message?.let { message -> it.param("Respond", message) }
        }
        // Nothing loaded yet: fall back to the bundled server list
        if (runCatching { DataProvider._vpsList }.isFailure) {
            DataProvider.context.assets.open("vpslist.json").use {
                DataProvider._vpsList =
                    Gson().fromJson(Decoder.decode(it.readBytes()).decodeToString(), VpsBean::class.java)
                DataProvider.handleVpsData()
            }
        }
        // False is returned even when the bundled fallback list was loaded.
        return false
    }
}
