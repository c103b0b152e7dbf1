package com.example.flashboy

import com.example.flashboy.network.bean.ConfigBean
import com.example.flashboy.provider.DataProvider
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The backend unreachable: the bundled config and server list, and a cached config before them. */
@RunWith(RobolectricTestRunner::class)
class DataOfflineTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun noBackend() {
            // nothing listens on port 9 of this machine
            System.setProperty("flashboy.serverHost", "http://127.0.0.1:9")
        }
    }

    @Test
    fun bundledConfigAndServersAreUsedAndACachedConfigComesFirst() {
        // the bundled config: obtainget 60 minutes, advancecon "FR,NL"; the bundled list: FR, NL, CA, SG
        TestSupport.idleUntil { DataProvider.vpsList.size == 4 && DataProvider.chooseServer.value != null && DataProvider.obtainget == 60 * 60_000L }
        assertEquals(setOf("FR", "NL", "CA", "SG"), DataProvider.vpsList.map { it.abbr }.toSet())
        assertEquals(60 * 60_000L, DataProvider.obtainget)
        assertEquals("FR,NL", DataProvider.sp.getString("bestCountry", null))
        // one of the best countries, or the first by city (Amsterdam) if the list came before the config
        assertTrue(DataProvider.chooseServer.value!!.abbr in listOf("FR", "NL"))
        val file = File(RuntimeEnvironment.getApplication().filesDir, "config.txt")
        assertFalse(file.exists())

        val cached = ConfigBean(ConfigBean.ResponseData(obtainget = 7, maxconnect = 2, advancecon = "SG"))
        file.writeText(Gson().toJson(cached))
        runBlocking { DataProvider.useCacheConfig() }
        assertEquals(7 * 60_000L, DataProvider.obtainget)
        assertEquals(2 * 60_000L, DataProvider.maxconnect)
        assertEquals("SG", DataProvider.sp.getString("bestCountry", null))
    }
}
