package com.example.flashboy.flashAd.base

/**
 * An ad place: [place] is its key in the ad config (ad_local), [adPlaceType] the ad formats
 * ("start", "int", "nav") that may be shown there. The two full-screen places accept both
 * full-screen formats, so a fallback entry of the other format can still be shown.
 */
enum class AdPlaceTag(val place: String, val adPlaceType: List<String>) {
    Open("open", listOf("start", "int")),
    Int("int", listOf("int", "start")),
    Nav("nav", listOf("nav")),
    AD_Report("report", listOf("nav"))
}

/**
 * The tag whose place is [ad_local]. A place the app does not know throws
 * NoSuchElementException.
 */
fun getAdPlaceTag(ad_local: String): AdPlaceTag = AdPlaceTag.entries.first { it.place == ad_local }
