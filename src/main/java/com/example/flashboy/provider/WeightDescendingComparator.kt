package com.example.flashboy.provider

import com.example.flashboy.network.bean.InnerAd

/**
 * Throws ClassCastException if any compared element is not an InnerAd.
 */
class WeightDescendingComparator<T> : Comparator<T> {
    // Orders ads by weight, highest first
    override fun compare(o1: T, o2: T): Int = compareValues(
        ((o2 as InnerAd).weight),
        ((o1 as InnerAd).weight),
    )
}
