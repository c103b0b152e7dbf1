/*
 * Response of the config request: app switches, limits and, per ad place, the ad sources in
 * outerConfigs. Every parameter has a default, so the class has a no-argument constructor and
 * fields absent from the JSON keep those defaults.
 */
package com.example.flashboy.network.bean

data class ConfigBean(val responseData: ResponseData = ResponseData()) {
    data class ResponseData(
        val sunShine: Boolean = false,
        val advenTure: Boolean = false,
        val harMony: Boolean = false,
        val wonderLust: Boolean = false,
        val serverlistback: Boolean = false,
        val startAd: Boolean = false,
        val maxconnect: Long = 0,
        val obtainget: Long = 0,
        val maxclicknav: Int = 0,
        val launchlimit: Int = 0,
        val advancecon: String? = null,
        val outerConfigs: List<OuterConfig>? = null
    )

    data class OuterConfig(
        val ad_local: String = "",
        val adOpen: Boolean = false,
        val innerAdList: List<InnerAd> = listOf()
    )
}
