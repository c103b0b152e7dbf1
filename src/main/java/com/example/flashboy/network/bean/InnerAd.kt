/*
 * One ad source of a place: unit id, format and weight.
 */
package com.example.flashboy.network.bean

data class InnerAd(val adId: String = "", val format: String = "", val weight: Int = 0)
