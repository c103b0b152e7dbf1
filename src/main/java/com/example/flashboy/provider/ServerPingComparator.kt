/*
 * Orders servers by ping, smallest first, using compareValues.
 */
package com.example.flashboy.provider

import com.example.flashboy.network.bean.Server

class ServerPingComparator<T> : Comparator<Server> {
    override fun compare(o1: Server, o2: Server): Int {
        return compareValues(o1.ping, o2.ping)
    }
}
