/*
 * Formats byte counts as localized size or bit-rate strings, and creates VpnProxyManager
 * instances.
 */
package com.module.opencore.mycore

import android.content.res.Resources
import androidx.fragment.app.FragmentActivity
import com.module.opencore.R
import kotlin.math.ln
import kotlin.math.pow

object VpnProvider {

    /**
     * With speed, bytes become bits and units step by 1000: 1500 bytes becomes 12000, which gives
     * exponent 1 and 12.0 with the kbit label. Otherwise units step by 1024.
     */
    fun getByteCounts(bytes: Long, speed: Boolean, res: Resources): String {
        val unit = if (speed) {
            1000
        } else {
            1024
        }
        val byteCount = if (speed) {
            bytes * 8
        } else {
            bytes
        }

        try {
            // For 0, ln gives negative infinity, toInt turns that into Int.MIN_VALUE and coerceIn
            // raises it to 0, giving 0 in the smallest unit. The exponent is capped at 3, the giga
            // unit.
            val exp = (ln(byteCount.toDouble()) / ln(unit.toDouble())).toInt()
            val uit = exp.coerceIn(0, 3)
            val chunk = byteCount / unit.toDouble().pow(uit)
            val bitSize = if (speed) {
                when (uit) {
                    0 -> R.string.bits_per_second
                    1 -> R.string.kbits_per_second
                    2 -> R.string.mbits_per_second
                    else -> R.string.gbits_per_second
                }
            } else {
                when (uit) {
                    0 -> R.string.volume_byte
                    1 -> R.string.volume_kbyte
                    2 -> R.string.volume_mbyte
                    else -> R.string.volume_gbyte
                }
            }
            return res.getString(bitSize, chunk.toFloat())
        } catch (e: Exception) {
            e.printStackTrace()

        }
        // Reached only when formatting throws, and the caller then gets an empty string.
        return ""
    }

    /**
     * Returns a new manager on every call.
     */
    fun init(context: FragmentActivity): VpnProxyManager {
        return VpnProxyManager(context)
    }
}
