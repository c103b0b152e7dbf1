package com.example.flashboy

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SPStaticUtils
import com.example.flashboy.flashAd.AdManager
import com.example.flashboy.flashAd.base.AdPlaceTag
import com.example.flashboy.flashAd.base.AdWrapper
import com.example.flashboy.provider.DataProvider
import com.example.flashboy.ui.main.MainActivity
import com.example.flashboy.ui.report.ReportActivity
import com.example.flashboy.ui.splash.SplashActivity
import com.google.android.gms.ads.TestAds
import com.google.android.gms.ads.nativead.NativeAdView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import stubs.start.Device

/** Ads: pools, no fill, full-screen and native ads (TestAds hands the SDK stand-in an ad), click limit. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            TestSupport.startBackend()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val report = ReportActivity::class.java.name

    @Before
    fun setUp() {
        Device.prepare()
        // the served config (maxclicknav 5, startAd on) is applied: advancecon is written last
        TestSupport.idleUntil { DataProvider.sp.getString("bestCountry", null) == "US,JP" }
        // the pools and wrappers are singletons shared by this class's methods; loads left in
        // flight by an earlier method lost their answers with its looper
        TestAds.reset()
        FlashApplication.isBackGround = false // the last test's screens were stopped
        AdManager.smallAdPool.clear()
        AdManager.fullAdPool.clear()
        AdManager.setNavAdCall(null)
        AdManager.closeCallBack = null
        listOf("open", "int", "nav").forEach { AdManager.getAdByPlace(it)!!.adLoading = false }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Class names of the activities started since the last call. */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList()

    private val opened = mutableListOf<ActivityController<*>>()

    private fun <T : Activity> open(cls: Class<T>): ActivityController<T> = Robolectric.buildActivity(cls).setup().also { opened += it }

    /** MainActivity up and focused (a phone gives the window focus; Robolectric leaves it out). */
    private fun main(): MainActivity {
        val controller = open(MainActivity::class.java)
        idle() // the first frame attaches the window (vsync is paused by Device.prepare)
        return controller.windowFocusChanged(true).get().also { idle() }
    }

    @After
    fun tearDown() {
        // Compose's main dispatcher outlives the test: a frame it asked for and lost with this
        // test's looper would stall every later recomposition. End the screens, let the last frame run.
        opened.forEach { it.pause().stop().destroy() }
        idle()
    }

    private fun adView(view: View): NativeAdView? = when (view) {
        is NativeAdView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { adView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun noFillLetsTheCallerGoOn() {
        // the splash (startAd on) asks for the open ad at its end: no fill, MainActivity comes up
        val splash = open(SplashActivity::class.java).get()
        val seen = mutableListOf<String>()
        TestSupport.idleUntil(20_000) { seen += started(); MainActivity::class.java.name in seen }
        assertTrue(splash.isFinishing)

        // MainActivity's interstitial before the report: none in the pool, the report opens at once
        val main = main()
        started()
        main.jumpNext()
        assertTrue(report in started())
        idle()
        // both sources answered no fill; the place still loads on the next ask
        TestAds.queueInterstitialAd()
        main.jumpNext()
        assertTrue(report in started())
        TestSupport.idleUntil { AdManager.fullAdPool.any { it.place == AdPlaceTag.Int } }
    }

    @Test
    fun interstitialShowsAndItsCloseRunsTheAction() {
        TestAds.queueInterstitialAd()
        AdManager.loadAdInstance(AdPlaceTag.Int)
        TestSupport.idleUntil { AdManager.fullAdPool.any { it.place == AdPlaceTag.Int } }
        val main = main()
        started()
        main.jumpNext()
        idle()
        assertTrue(AdManager.fullAdPool.isEmpty())
        assertFalse(report in started())
        assertTrue(TestAds.dismissFullScreenAd())
        assertTrue(report in started())
    }

    @Test
    fun nativeAdIsDrawnAndItsClicksSwitchNativeLoadsOffUntilTomorrow() {
        TestAds.queueNativeAd("Fast and free", "No logs", "Install", null)
        AdManager.loadAdInstance(AdPlaceTag.Nav)
        TestSupport.idleUntil { AdManager.smallAdPool.any { it.place == AdPlaceTag.Nav } }
        val main = main()
        var view: NativeAdView? = null
        TestSupport.idleUntil { view = adView(main.window.decorView); view != null }
        assertEquals("Fast and free", (view!!.headlineView as TextView).text.toString())
        assertEquals("Install", (view!!.callToActionView as TextView).text.toString())
        idle()

        // clicks on the ad's call to action count toward maxclicknav (5 in the served config)
        assertEquals(5, AdManager.navClickCount)
        repeat(4) { view!!.callToActionView.performClick() }
        assertTrue(AdManager.permissionNav)
        view!!.callToActionView.performClick()
        assertFalse(AdManager.permissionNav)
        assertFalse(SPStaticUtils.getBoolean("CAN_LOAD_NAV", true))
        TestAds.queueNativeAd("Second", "b", "Open", null)
        AdManager.loadAdInstance(AdPlaceTag.Nav)
        idle()
        assertTrue(AdManager.smallAdPool.isEmpty())

        // the config applied again the same day keeps it off; on a later day it is back on
        SPStaticUtils.put("CLICK_TIME", System.currentTimeMillis())
        DataProvider.dealConfig()
        assertFalse(AdManager.permissionNav)
        SPStaticUtils.put("CLICK_TIME", System.currentTimeMillis() - 25 * 3_600_000L)
        DataProvider.dealConfig()
        assertTrue(AdManager.permissionNav)
        assertEquals(0, AdManager.nowClickCount)
        assertTrue(SPStaticUtils.getBoolean("CAN_LOAD_NAV", false))
        AdManager.loadAdInstance(AdPlaceTag.Nav)
        TestSupport.idleUntil { AdManager.smallAdPool.any { it.place == AdPlaceTag.Nav } }
    }

    @Test
    fun poolsDropAdsAnHourOld() {
        val now = System.currentTimeMillis()
        fun ad(place: AdPlaceTag, age: Long) = AdWrapper(place, true, emptyList()).apply { time = now - age }
        val fresh = ad(AdPlaceTag.Int, 59 * 60_000L)
        AdManager.fullAdPool += listOf(ad(AdPlaceTag.Open, 3_600_000L), fresh)
        AdManager.smallAdPool += ad(AdPlaceTag.Nav, 3_600_000L)
        AdManager.clearAdPool()
        assertEquals(listOf(fresh), AdManager.fullAdPool.toList())
        assertTrue(AdManager.smallAdPool.isEmpty())
    }

    @Test
    fun splashSpeedsUpOnceOpenAndNavAreOffOrLoaded() {
        val open = AdManager.getAdByPlace("open")!!
        val nav = AdManager.getAdByPlace("nav")!!
        assertFalse(AdManager.canSpeedAnim())
        open.openBtn = false
        assertFalse(AdManager.canSpeedAnim())
        nav.openBtn = false
        assertTrue(AdManager.canSpeedAnim())
        open.openBtn = true
        nav.openBtn = true

        TestAds.queueAppOpenAd()
        TestAds.queueNativeAd("h", "b", "c", null)
        AdManager.loadAdInstance(AdPlaceTag.Open)
        TestSupport.idleUntil { AdManager.fullAdPool.any { it.place == AdPlaceTag.Open } }
        assertFalse(AdManager.canSpeedAnim())
        AdManager.loadAdInstance(AdPlaceTag.Nav)
        TestSupport.idleUntil { AdManager.smallAdPool.any { it.place == AdPlaceTag.Nav } }
        assertTrue(AdManager.canSpeedAnim())
    }
}
