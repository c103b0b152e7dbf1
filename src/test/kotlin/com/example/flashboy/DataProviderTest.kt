package com.example.flashboy

import androidx.core.content.edit
import com.example.flashboy.flashAd.AdManager
import com.example.flashboy.network.bean.Server
import com.example.flashboy.provider.DataProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StandInServer

/** Config, server list and IP location from the backend (the server stand-in). */
@RunWith(RobolectricTestRunner::class)
class DataProviderTest {
    companion object {
        lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun backend() {
            server = TestSupport.startBackend()
        }
    }

    @Test
    fun configServersAndIpLocationComeFromTheBackendAndTheBestServerIsChosen() {
        // the app's own start (DataProvider.init)
        TestSupport.idleUntil {
            DataProvider.obtainget == 30 * 60_000L && DataProvider.ipBean != null && DataProvider.chooseServerViewState.value != null &&
                DataProvider.vpsList.map { it.abbr }.toSet() == setOf("US", "JP", "DE", "GB")
        }
        // the served config: obtainget 30 and maxconnect 60 minutes, launchlimit 3, advancecon "US,JP"
        assertTrue(File(RuntimeEnvironment.getApplication().filesDir, "config.txt").readText().contains("US,JP"))
        assertEquals(60 * 60_000L, DataProvider.maxconnect)
        assertEquals(3, DataProvider.sp.getInt("splashTime", 0))
        assertEquals("US,JP", DataProvider.sp.getString("bestCountry", null))
        assertTrue(AdManager.getAdByPlace("int")!!.openBtn)
        // every server pinged (this machine answers at once), the chosen one alone marked
        val chosen = DataProvider.chooseServerViewState.value!!
        assertEquals(listOf(chosen), DataProvider.vpsList.filter { it.isSelect.value })
        assertTrue(DataProvider.vpsList.all { it.ping < 3000 })
        // the caller's own address, located by the backend
        assertEquals("127.0.0.1", DataProvider.ipBean!!.query)
        assertEquals("localhost", DataProvider.ipBean!!.city)

        // the rules of the choice, once the app's start above is over
        DataProvider.sp.edit { putString("bestCountry", "JP,DE") }
        fun server(abbr: String, city: String, ping: Long, load: Int) = Server(abbr = abbr, city = city, ping = ping, servereLoad = load)
        val tokyo = server("JP", "Tokyo", 10, 50)
        val frankfurt = server("DE", "Frankfurt", 14, 10)
        val osaka = server("JP", "Osaka", 1, 1)
        val london = server("GB", "London", 1, 1)
        DataProvider.sortByCity(mutableListOf(tokyo, london, frankfurt, osaka))
        // one server per best country, the first by city: Frankfurt and Osaka; Osaka pings fastest
        // and Frankfurt's 14 ms is over 1.5 times its 1 ms, so Osaka is the only candidate
        assertEquals(osaka, DataProvider.chooseServerViewState.value)
        assertEquals(listOf("Osaka", "Frankfurt", "London", "Tokyo"), DataProvider.vpsList.map { it.city })

        val quick = listOf(server("JP", "Tokyo", 10, 50), server("DE", "Frankfurt", 14, 10))
        DataProvider.sortByCity(quick.toMutableList())
        // both ping within 1.5 times the fastest: the least loaded wins
        assertEquals("Frankfurt", DataProvider.chooseServerViewState.value!!.city)
        assertEquals(listOf("Tokyo", "Frankfurt"), DataProvider.vpsList.map { it.city })

        // the periodic config refresh hands back its job while it runs
        val poll = runBlocking { withTimeout(5_000) { DataProvider.refreshConfig() } }
        assertTrue(poll.isActive)
        poll.cancel()
    }
}
