package com.example.flashboy.provider

import com.example.flashboy.network.bean.Server
import kotlin.comparisons.compareValues

class ServerPingComparator<T> : Comparator<Server> {
    /**
     * Sorts servers by ascending ping, so the lowest ping comes first.
     */
    override fun compare(a: Server, b: Server): Int = compareValues(a.ping, b.ping)
}
