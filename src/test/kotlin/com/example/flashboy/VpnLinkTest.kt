package com.example.flashboy

import android.app.Notification
import android.telephony.TelephonyManager
import android.widget.FrameLayout
import android.widget.TextView
import com.example.flashboy.network.bean.Server
import com.example.flashboy.provider.DataProvider
import com.example.flashboy.ui.main.MainActivity
import com.example.flashboy.ui.main.logic.MainViewModel
import com.example.flashboy.ui.main.logic.VpnState
import com.example.flashboy.ui.report.ReportActivity
import com.example.flashboy.ui.splash.SplashActivity
import com.google.gson.JsonParser
import com.module.opencore.R
import com.module.opencore.mycore.VpnBlackPake
import com.module.opencore.mycore.VpnProvider
import com.module.opencore.mycore.VpnProxyInstance.VPNState
import com.module.opencore.mycore.VpnProxyManager
import java.io.File
import java.net.DatagramSocket
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StandInServer
import stubs.start.Device

/** The VPN link as the main screen drives it: connect, port fallback, drop, notification, blacklist. */
@RunWith(RobolectricTestRunner::class)
class VpnLinkTest {
    companion object {
        lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun backend() {
            // Kept for its port numbers and for the reports it has received.
            server = TestSupport.startBackend()
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * A getter, because activity is replaced when the main screen is rebuilt.
     */
    private val vm get() = activity.mainViewModel
    /**
     * The test thread reads this list while the collector may append from whichever thread emits a
     * state. A copy-on-write list allows both without locking.
     */
    private val states = CopyOnWriteArrayList<VPNState>()
    private lateinit var watch: Job

    @Before
    fun setUp() {
        Device.prepare()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        // the chosen server of the served list names the stand-in's ports
        TestSupport.idleUntil { MainViewModel.mConnectionEntity.entcpPorts == listOf("${server.tcpPort}") }
        // Unconfined resumes the collector in the emitting thread, with no dispatch queue in
        // between. The StateFlow's current value arrives first, and the clear() below removes it.
        watch = CoroutineScope(Dispatchers.Unconfined).launch { VpnProxyManager.stateFlow.collect { states += it } }
        states.clear()
    }

    @After
    fun tearDown() {
        // Only a live or starting link is dropped, and only then is there a state to wait for.
        if (VpnProxyManager.isConnected() || VpnProxyManager.isConnecting()) {
            vm.dropLink()
            waitState(VPNState.CONNECTION_NOT)
        }
        watch.cancel()
        // Restores 3,600,000 ms (60 minutes), which linkDropsByItselfAfterMaxconnect shortens. The
        // field is static in DataProvider.
        DataProvider.maxconnect = 3_600_000L
        controller.pause().stop().destroy()
    }

    private fun waitState(state: VPNState) = TestSupport.idleUntil { VpnProxyManager.stateFlow.value == state }

    /**
     * Pops one intent per poll, so intents for other classes before the awaited one are consumed.
     */
    private fun waitStarted(cls: Class<*>) =
        TestSupport.idleUntil { shadowOf(app).nextStartedActivity?.component?.className == cls.name }

    /**
     * Per port: its number, 1 for UDP or 2 for TCP, and a result. The assertions expect 0 for a
     * port that connected and 1 for one that failed.
     */
    private fun ports() = VpnProxyManager.portInfoList.map { Triple(it.portNumber, it.usingUdp, it.connectionSuccess) }

    private fun connectTo(pCrypt: String) {
        // p_crypt lists "protocol:port" pairs separated by commas, tried against loopback.
        vm.changeConnectionEntity(Server(serverSName = "Test", hostServer = "127.0.0.1", p_crypt = pCrypt))
        vm.startLink(activity)
    }

    @Test
    fun tapConnectsOpensReportAndReportsPortsToBackend() {
        // the chosen server's account reaches the link as its user name and password
        assertEquals("standin" to "standin-pass", MainViewModel.mConnectionEntity.let { it.username to it.password })
        vm.startLink(activity)
        assertEquals(VpnState.CONNECTING, vm.mainPageViewState.vpnState)
        waitState(VPNState.CONNECTED)
        // After the clear in setUp, exactly these two states arrive.
        assertEquals(listOf(VPNState.CONNECTING, VPNState.CONNECTED), states)
        assertEquals(VpnState.CONNECT, vm.mainPageViewState.vpnState)
        // the int ad gets no fill, so jumpNext opens the report screen at once
        waitStarted(ReportActivity::class.java)
        TestSupport.idleUntil { server.reports().isNotEmpty() }
        val knots = JsonParser.parseString(server.reports().last()).asJsonObject
            .getAsJsonObject("currentServer").getAsJsonArray("knotInfo")
        // Only the UDP port appears, since it connected.
        assertEquals(1, knots.size())
        val knot = knots[0].asJsonObject
        // the UDP port is tried first and succeeds
        assertEquals(server.udpPort, knot["noteNum"].asInt)
        // linkType 1 matches the UDP code of the port triples, and connectSta 0 matches a success.
        assertEquals(1, knot["linkType"].asInt)
        assertEquals(0, knot["connectSta"].asInt)

        // the screen closed and opened again while connected: no new success, so no second ad step or report
        while (shadowOf(app).nextStartedActivity != null) Unit
        controller.pause().stop().destroy()
        // From here, 500 ms of real time with looper runs gives the rebuilt screen room to start
        // anything it would.
        val reopened = System.currentTimeMillis()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        TestSupport.idleUntil { System.currentTimeMillis() - reopened > 500 }
        val opened = generateSequence { shadowOf(app).nextStartedActivity?.component?.className }.toList()
        assertTrue(opened.toString(), ReportActivity::class.java.name !in opened)
    }

    @Test
    fun deadUdpFallsBackToTcpAndAllDeadFails() {
        // Binding and then closing yields a port number with nothing listening. A UDP port with
        // nothing bound gives no answer either.
        val deadUdp = DatagramSocket(0).use { it.localPort }
        val deadTcp = ServerSocket(0).use { it.localPort }
        val started = System.currentTimeMillis()
        connectTo("udp:$deadUdp,tcp:${server.tcpPort}")
        waitState(VPNState.CONNECTED)
        assertEquals(listOf(VPNState.CONNECTING, VPNState.CONNECTED), states)
        // The dead UDP port failed (1) and the TCP port connected (0), tried in p_crypt order.
        assertEquals(listOf(Triple("$deadUdp", 1, 1), Triple("${server.tcpPort}", 2, 0)), ports())
        vm.dropLink()
        waitState(VPNState.CONNECTION_NOT)
        // linkStart ignores a start within 1 s of the last one
        TestSupport.idleUntil { System.currentTimeMillis() - started > 1100 }
        // Drains and clears so the second attempt's checks don't see the first attempt's report or
        // states.
        while (shadowOf(app).nextStartedActivity != null) Unit
        states.clear()

        connectTo("udp:$deadUdp,tcp:$deadTcp")
        waitState(VPNState.CONNECTION_FAILED)
        assertEquals(listOf(VPNState.CONNECTING, VPNState.CONNECTION_FAILED), states)
        // Both ports failed, so the link ends in CONNECTION_FAILED.
        assertEquals(listOf(Triple("$deadUdp", 1, 1), Triple("$deadTcp", 2, 1)), ports())
        assertEquals(VpnState.CONNECT_FAIL, vm.mainPageViewState.vpnState)
        waitStarted(ReportActivity::class.java)
    }

    @Test
    fun serverWithoutPortsFails() {
        // An empty p_crypt yields no ports, so the link fails without trying any.
        connectTo("")
        waitState(VPNState.CONNECTION_FAILED)
        assertEquals(emptyList<Triple<String, Int, Int>>(), ports())
        waitStarted(ReportActivity::class.java)
    }

    @Test
    fun connectedNotificationShowsSpeedsAndDropEndsTheLink() {
        vm.startLink(activity)
        waitState(VPNState.CONNECTED)
        val service = Device.notifyService
        fun shown(): Notification = shadowOf(service).lastForegroundNotification
        fun text(n: Notification, id: Int) =
            n.bigContentView.apply(app, FrameLayout(app)).findViewById<TextView>(id).text.toString()
        fun speed(bytes: Long?) = VpnProvider.getByteCounts(bytes ?: 0, true, app.resources)
        // byte counts arrive each second and the notification shows them, refreshed each second
        TestSupport.idleUntil {
            val n = shown()
            (VpnProxyManager.diffInLiveData.value ?: 0) > 0 && n.bigContentView.layoutId == R.layout.layout_notify_success &&
                text(n, R.id.down_speed) == speed(VpnProxyManager.diffInLiveData.value) &&
                text(n, R.id.upload_speed) == speed(VpnProxyManager.diffOutLiveData.value)
        }
        // Format: digits, one decimal, a comma, then a k, M or G unit.
        assertTrue(text(shown(), R.id.down_speed), text(shown(), R.id.down_speed).matches(Regex("""\d+\.\d,[kMG]bit/s""")))
        val tap = shadowOf(shown().contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        // The notification's tap opens the splash with notify_type 101.
        assertEquals(101, tap.getIntExtra("notify_type", -1))

        // the service ends while connected: its refresh loop ends with it
        val refresh = service.job!!
        service.onDestroy()
        assertTrue(refresh.isCancelled)

        // what DropLinkDialog's confirm calls
        states.clear()
        vm.dropLink()
        // The view state changes at once, before the link itself has ended.
        assertEquals(VpnState.CONNECT_NOT, vm.mainPageViewState.vpnState)
        waitState(VPNState.CONNECTION_NOT)
        // Only CONNECTION_NOT follows, with no state in between.
        assertEquals(listOf(VPNState.CONNECTION_NOT), states)
        // Once the link is down, the notification returns to the plain layout.
        TestSupport.idleUntil { shown().bigContentView.layoutId == R.layout.layout_notify }
    }

    @Test
    fun linkDropsByItselfAfterMaxconnect() {
        // wait until the served config (maxconnect 60 min) has been applied, then shorten it
        val config = File(app.filesDir, "config.txt")
        // Waits so that a late config apply can't overwrite the shortened value below.
        TestSupport.idleUntil { config.exists() && DataProvider.obtainget == 30 * 60_000L }
        // 300 ms, so the link should end shortly after connecting.
        DataProvider.maxconnect = 300
        vm.startLink(activity)
        waitState(VPNState.CONNECTED)
        waitState(VPNState.CONNECTION_NOT)
        // The whole sequence arrives without dropLink being called.
        assertEquals(listOf(VPNState.CONNECTING, VPNState.CONNECTED, VPNState.CONNECTION_NOT), states)
        assertEquals(VpnState.CONNECT_NOT, vm.mainPageViewState.vpnState)
    }

    @Test
    fun usSimExcludesTheAppAndGoogleServices() {
        val sim = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // Robolectric's shadow TelephonyManager supplies the SIM country that checkUsBoy reads.
        sim.setSimCountryIso("us")
        vm.checkUsBoy()
        assertEquals(setOf(app.packageName, "com.google.android.gms", "com.google.android.gsf"), VpnBlackPake.getTheBlackList(app))
        assertTrue(DataProvider.isBlackList)
        sim.setSimCountryIso("de")
        vm.checkUsBoy()
        // A non-US SIM empties the blacklist again and clears the flag.
        assertEquals(emptySet<String>(), VpnBlackPake.getTheBlackList(app))
        assertTrue(!DataProvider.isBlackList)
    }
}
