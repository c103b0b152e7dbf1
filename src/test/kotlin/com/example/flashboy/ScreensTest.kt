/*
 * Drives each screen through its Compose semantics tree. Nodes are gathered from the activity
 * window and from any showing dialog, found by their text, and clicked by invoking their OnClick
 * action, with looper idling and real sleeps after each click. Every test first waits in setUp for
 * a fresh app start, then opens its screen with open. It checks what the screen started through
 * started or opened, both of which empty Robolectric's queue of started intents. Each controller
 * that open builds is recorded so tearDown can end it, and tearDown also puts the VPN state back
 * to CONNECTION_NOT.
 */
package com.example.flashboy

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.*
import androidx.compose.ui.text.TextLayoutResult
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.SPStaticUtils
import com.example.flashboy.provider.DataProvider
import com.example.flashboy.ui.SettingActivity
import com.example.flashboy.ui.WebActivity
import com.example.flashboy.ui.ipcheck.IpCheckActivity
import com.example.flashboy.ui.main.MainActivity
import com.example.flashboy.ui.main.logic.ConnectionEntity
import com.example.flashboy.ui.main.logic.MainViewModel
import com.example.flashboy.ui.report.ReportActivity
import com.example.flashboy.ui.speed.SpeedActivity
import com.example.flashboy.ui.splash.SplashActivity
import com.example.flashboy.ui.vpslist.VpsActivity
import com.example.flashboy.ui.vpslist.logic.VpsViewModel
import com.module.opencore.mycore.VpnProvider
import com.module.opencore.mycore.VpnProxyInstance.VPNState
import com.module.opencore.mycore.VpnProxyManager
import java.time.Duration
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.start.Device

/** Each screen through what its user touches (semantics clicks on the Compose views). */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    companion object {
        /**
         * The server list as it stood at the end of the previous test. setUp compares against it
         * by identity (!==), so it waits until the current start has put a new list object in
         * place.
         */
        private var lastList: Any? = null

        @BeforeClass @JvmStatic
        fun backend() { TestSupport.startBackend() }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every controller that open builds. tearDown pauses, stops and destroys each, and runCatching
     * absorbs the failure for one already finished or destroyed.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        Device.prepare()
        // Choosing a server or retrying from the report sets this static flag to true, so it is
        // cleared before each test.
        MainViewModel.isAutoConnectLink = false
        // this method's app start: served config applied, a new server list sorted and one chosen
        TestSupport.idleUntil {
            // The chosen server must be in the current list, so a server chosen from the last
            // test's list doesn't count. A size of 4 matches the served list.
            DataProvider.sp.getString("bestCountry", null) == "US,JP" && DataProvider.ipBean != null &&
                DataProvider.vpsList !== lastList && DataProvider.vpsList.size == 4 &&
                DataProvider.chooseServerViewState.value in DataProvider.vpsList
        }
    }

    @After
    fun tearDown() {
        // Compose's AndroidUiDispatcher.Main outlives the test; a dispatch Robolectric drops at the
        // end would stop all later compositions: end the screens and run the queue dry
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        // Each round advances the looper by 100 ms and then sleeps 50 ms of real time. Work posted
        // from other threads can then reach the queue before the next round.
        repeat(8) { idle(100); Thread.sleep(50) }
        // Kept for the next test's identity check in setUp.
        lastList = DataProvider.vpsList
        // This state is static, and several tests set CONNECTING or CONNECTED.
        VpnProxyManager.currentState = VPNState.CONNECTION_NOT
    }

    /**
     * Advances the paused main looper's clock by ms and runs everything that falls due, so delays
     * posted to it pass without real waiting.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Pops intents until the queue is empty. Each call returns only what was started since the
     * last call.
     */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()
    /**
     * Intents without a component, such as implicit action-only ones, drop out through mapNotNull.
     */
    private fun opened() = started().mapNotNull { it.component?.className }

    /** Up, resumed and focused; what it started on the way (the app's foreground splash) is dropped. */
    private fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().also { controllers += it; idle() }
        .windowFocusChanged(true).get().also { idle(300); started() }

    /**
     * Depth-first list of the view and all its descendants, each parent before its children.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    private inline fun <reified T> find(v: View) = views(v).filterIsInstance<T>()

    /**
     * The argument true asks for the merged tree. A clickable node then carries its children's
     * text, which click(a, text) relies on.
     */
    private fun nodes(a: Activity) = (listOf(a.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView })
        .flatMap { find<RootForTest>(it) }.flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }

    /**
     * Joins a node's text pieces with ", " and gives "" when it has none. The empty text is how
     * entry, the settings button and the rating icons are told apart from labelled clickables.
     */
    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text } ?: ""
    private fun texts(a: Activity) = nodes(a).map { it.text() }
    private fun clickables(a: Activity) = nodes(a).filter { SemanticsActions.OnClick in it.config }
    /**
     * Picks the first clickable in tree order whose text contains text as a substring. It throws
     * NoSuchElementException when none does.
     */
    private fun click(a: Activity, text: String) = click(clickables(a).first { text in it.text() })

    private fun click(node: SemanticsNode) {
        // Runs the action directly, without touch events, so the node's bounds and hit testing
        // play no part.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
        Thread.sleep(320) // clickableNoRipple's 300 ms lock (a Compose delay: real time)
        // After the lock has passed, gives 300 ms more of looper time to whatever the click
        // posted.
        idle(300)
    }

    /** The Lottie entry (speed test, check IP, retry): the clickable without text after the back arrow. */
    private fun entry(a: Activity) = clickables(a).filter { it.text().isEmpty() }[1]

    private fun waitText(a: Activity, text: String) {
        // Polls for up to 60 s of real time, advancing the looper 500 ms per round. The failure
        // message lists every text seen.
        val end = System.currentTimeMillis() + 60_000
        while (texts(a).none { text in it }) {
            assertTrue("no \"$text\" in ${texts(a)}", System.currentTimeMillis() < end)
            idle(500)
        }
    }

    @Test
    fun splashOpensMainAfterConsentAndProgressAndIgnoresBack() {
        // Overrides the served value of 3 before the splash reads it.
        DataProvider.sp.edit().putInt("splashTime", 1).apply()
        val splash = open(SplashActivity::class.java)
        splash.onBackPressed()
        assertFalse(splash.isFinishing)
        // Names accumulate across polls because opened() empties the queue on each call, and the
        // main screen may be started in any round.
        val seen = mutableListOf<String>()
        // consent answered → progress runs → open ad (no fill) → main
        TestSupport.idleUntil(30_000) { seen += opened(); MainActivity::class.java.name in seen }
        assertTrue(splash.isFinishing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, for the tap on the link's span
    fun mainTopBarPanelAndPrivacyLinkOpenTheirScreens() {
        SPStaticUtils.put("hasConnected", true)
        val main = open(MainActivity::class.java)
        // The settings button is the narrowest clickable without text, which sets it apart from
        // the other icon-only clickables.
        val settings = clickables(main).filter { it.text().isEmpty() }.minBy { it.boundsInRoot.width }
        click(settings)
        assertEquals(listOf(SettingActivity::class.java.name), opened())
        // While connecting, the same tap only shows a toast and starts nothing.
        VpnProxyManager.currentState = VPNState.CONNECTING
        click(settings)
        // The expected string contains a full-width comma, and it is matched exactly.
        assertEquals("Getting VPN services for you，Please wait .", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), opened())
        // Back to idle, so the panel's taps open their screens.
        VpnProxyManager.currentState = VPNState.CONNECTION_NOT
        click(main, "Smart Connection")
        assertEquals(listOf(VpsActivity::class.java.name), opened())
        click(main, "Check IP")
        assertEquals(listOf(IpCheckActivity::class.java.name), opened())

        // a tap on the underlined "privacy policy."
        val link = nodes(main).first { it.text().endsWith("privacy policy.") }
        val layout = mutableListOf<TextLayoutResult>()
        // The action fills the list; element 0 is the node's text layout.
        link.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layout)
        // "policy." has 7 characters, so length - 4 lands on its "i". The centre of that
        // character's box, shifted by the node's top-left, gives root coordinates.
        val at = layout[0].getBoundingBox(link.text().length - 4).center + link.boundsInRoot.topLeft
        // The Compose root is itself a View, and the touch events go to it.
        val view = find<RootForTest>(main.window.decorView).first() as View
        val t = SystemClock.uptimeMillis()
        // ACTION_DOWN is 0 and ACTION_UP is 1, so t + it gives a down at t and an up at t + 1 on
        // the same point. This is a real tap, because the link is a span inside the text rather
        // than a node of its own.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { view.dispatchTouchEvent(MotionEvent.obtain(t, t + it, it, at.x, at.y, 0)) }
        idle()
        assertEquals(listOf(WebActivity::class.java.name), opened())
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing }) // no AttentionDialog here
    }

    @Test
    @Config(qualifiers = "zh")
    fun attentionDialogForChineseClosesTheApp() {
        val main = open(MainActivity::class.java)
        // Under the zh qualifier, the main screen shows this notice as soon as it opens.
        assertTrue(texts(main).any { "not available in your country" in it })
        click(main, "OK")
        assertTrue(main.isFinishing)
    }

    @Test
    fun serverListRefreshesSwitchesAndPicksTheFastest() {
        val vps = open(VpsActivity::class.java)
        // Set here because the main screen, which sets it, is not opened in this test.
        MainViewModel.vpnInstance = VpnProxyManager(vps) // MainActivity's part
        // Reads the VpsViewModel scoped to this activity, which is the same instance the screen
        // uses.
        fun refreshing() = ViewModelProvider(vps)[VpsViewModel::class.java].isRefreshing.value
        assertTrue(texts(vps).containsAll(DataProvider.vpsList.map { it.serverSName }))
        // Exactly one server is marked: the chosen one.
        assertEquals(listOf(DataProvider.chooseServerViewState.value), DataProvider.vpsList.filter { it.isSelect.value })

        click(vps, "Refresh")
        click(vps, "Confirm")
        // Refresh asks for confirmation first; refreshing turns true only after Confirm and stays
        // true until the re-sort ends.
        assertTrue(refreshing())
        TestSupport.idleUntil { !refreshing() }
        idle(300)
        // the rows top to bottom are the re-sorted list (a LazyColumn's semantics need not keep that order)
        val names = DataProvider.vpsList.map { it.serverSName }
        // Rows are ordered by their top edge to get the on-screen order, and that order must equal
        // the list's.
        assertEquals(names, clickables(vps).filter { it.text() in names }.sortedBy { it.boundsInRoot.top }.map { it.text() })

        // Any server other than the current one, so that the tap is a real switch.
        val target = DataProvider.vpsList.first { it != DataProvider.chooseServerViewState.value }
        click(vps, target.serverSName)
        // The dialog names both servers; only its start and its end are checked.
        assertTrue(texts(vps).any { it.startsWith("Switch from ") && it.endsWith(" to ${target.serverSName}?") })
        click(vps, "Confirm")
        assertEquals(target, DataProvider.chooseServerViewState.value)
        // Confirm chooses the server, sets the auto-connect flag and closes the list.
        assertTrue(MainViewModel.isAutoConnectLink && vps.isFinishing)
        assertEquals(listOf(target), DataProvider.vpsList.filter { it.isSelect.value })

        // Cleared so the next check shows the Fastest Server tap setting it again.
        MainViewModel.isAutoConnectLink = false
        val again = open(VpsActivity::class.java)
        click(again, "Fastest Server")
        assertEquals(DataProvider.fastServer, DataProvider.chooseServerViewState.value)
        assertTrue(MainViewModel.isAutoConnectLink && again.isFinishing)
    }

    @Test
    fun settingsRateSharePrivacyAboutAndFeedback() {
        val settings = open(SettingActivity::class.java)
        fun rate(index: Int) {
            click(settings, "Rate")
            // The rating icons are the last five textless clickables in the tree. The index is
            // 0-based, so rate(1) taps the second icon and rate(4) the fifth.
            click(clickables(settings).filter { it.text().isEmpty() }.takeLast(5)[index])
        }
        rate(1)
        // The low rating starts nothing and leaves no dialog showing.
        assertEquals(emptyList<Intent>(), started())
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        rate(4)
        val store = "https://play.google.com/store/apps/details?id=${app.packageName}"
        // The high rating opens the store page for this package with ACTION_VIEW. Share sends the
        // same link as EXTRA_TEXT.
        assertEquals(Intent.ACTION_VIEW to store, started().single().let { it.action to it.dataString })
        click(settings, "Share")
        assertEquals(Intent.ACTION_SEND to store, started().single().let { it.action to it.getStringExtra(Intent.EXTRA_TEXT) })
        click(settings, "Feedback")
        assertEquals(Intent.ACTION_SENDTO to "mailto:", started().single().let { it.action to it.dataString })

        click(settings, "About Us")
        assertTrue(texts(settings).any { "Current Version : 1.0.8" in it })
        // Back while About is shown closes only the About view; the activity stays.
        settings.onBackPressed()
        idle(300)
        assertFalse(settings.isFinishing)
        assertTrue(texts(settings).none { "Current Version" in it })

        click(settings, "Privacy Policy")
        assertEquals(listOf(WebActivity::class.java.name), opened())
        // Robolectric only records the started intent, so the web screen is opened separately to
        // check what it loads.
        val web = open(WebActivity::class.java)
        // The WebView's shadow records the last URL it loaded.
        assertEquals(AppConfig.privacyPolicyUrl, shadowOf(find<WebView>(web.window.decorView).single()).lastLoadedUrl)
    }

    @Test
    fun ipCheckShowsTheLocationThenOffersSpeedTestAndGoesBackToMain() {
        // Set before the screen opens, so the screen sees a connected link from the start.
        VpnProxyManager.currentState = VPNState.CONNECTED
        val ip = open(IpCheckActivity::class.java)
        assertTrue("IP information is currently being obtained~" in texts(ip))
        // Back while the IP is still loading starts nothing.
        ip.onBackPressed()
        assertEquals(emptyList<String>(), opened())
        waitText(ip, "IP:")
        assertTrue(texts(ip).containsAll(listOf("127.0.0.1", "Loopback", "Loopback,This machine,localhost")))
        click(entry(ip))
        assertEquals(listOf(SpeedActivity::class.java.name), opened())
        ip.onBackPressed() // harMony: the int ad step (no fill), then main
        idle()
        assertEquals(listOf(MainActivity::class.java.name), opened())
    }

    @Test
    fun speedTestShowsTheAveragesOfTheTunnelBytesAndOpensIpCheck() {
        // These LiveData values are static and keep the last value of an earlier test, so both
        // start from 0.
        VpnProxyManager.diffInLiveData.value = 0L
        VpnProxyManager.diffOutLiveData.value = 0L
        val speed = open(SpeedActivity::class.java)
        // The expected averages are those of the two values set after opening: (125,000 + 250,000)
        // / 2 = 187,500 and (12,500 + 37,500) / 2 = 25,000.
        listOf(125_000L, 250_000L).forEach { VpnProxyManager.diffInLiveData.value = it }
        listOf(12_500L, 37_500L).forEach { VpnProxyManager.diffOutLiveData.value = it }
        idle(300)
        fun bps(bytes: Long) = VpnProvider.getByteCounts(bytes, true, app.resources)
        assertTrue(bps(250_000L) in texts(speed)) // live figure
        waitText(speed, "Transfer Time") // after the download, the screen kept in front
        val shown = texts(speed)
        // A formatted speed is a number and a unit joined by a comma. Splitting on commas
        // therefore yields the separate number and unit texts the screen shows.
        assertTrue(shown.toString(), shown.containsAll((bps(187_500L) + "," + bps(25_000L)).split(",")))
        // 1 GB at 1.5 Mbit/s, 5 MB at 0.2 Mbit/s
        assertTrue(shown.toString(), shown.containsAll(listOf("91.02 min", "3.33 min")))
        // On this screen the entry opens the IP check and finishes the speed test.
        click(entry(speed))
        assertEquals(listOf(IpCheckActivity::class.java.name), opened())
        assertTrue(speed.isFinishing)
    }

    @Test
    fun reportShowsTheLayoutOfTheConnectionState() {
        SPStaticUtils.put("rate", true)
        // The report shows the server name held in this static entity.
        MainViewModel.mConnectionEntity = ConnectionEntity(serverName = "Japan - Tokyo", country = "JP")
        val rating = "We are honored to serve you. If you are satisfied please provide us with more support~"

        VpnProxyManager.currentState = VPNState.CONNECTED
        // The state is set before each open, and each state gets its own report screen.
        val ok = open(ReportActivity::class.java)
        assertTrue(texts(ok).containsAll(listOf("Japan - Tokyo", rating)))
        click(entry(ok))
        assertEquals(listOf(SpeedActivity::class.java.name), opened())

        VpnProxyManager.currentState = VPNState.CONNECTION_FAILED
        val failed = open(ReportActivity::class.java)
        assertFalse(rating in texts(failed))
        // A server other than the fastest, so the retry's switch to fastServer is visible.
        DataProvider.chooseServerViewState.value = DataProvider.vpsList.first { it != DataProvider.fastServer }
        click(entry(failed)) // retry
        assertEquals(DataProvider.fastServer, DataProvider.chooseServerViewState.value)
        // Retry acts like a server choice: it sets the auto-connect flag and finishes the report.
        assertTrue(MainViewModel.isAutoConnectLink && failed.isFinishing)

        VpnProxyManager.currentState = VPNState.CONNECTION_NOT
        val none = open(ReportActivity::class.java)
        assertTrue(texts(none).containsAll(listOf("Japan - Tokyo", rating)))
        // the back arrow and the five rating icons, no speed-test or retry entry
        assertEquals(6, clickables(none).count { it.text().isEmpty() })
    }
}
