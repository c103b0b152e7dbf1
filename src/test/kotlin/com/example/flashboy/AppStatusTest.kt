package com.example.flashboy

import com.example.flashboy.ui.main.MainActivity
import com.example.flashboy.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.start.Device

/** FlashApplication's app status listener: back from the background, the splash opens. */
@RunWith(RobolectricTestRunner::class)
class AppStatusTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            TestSupport.startBackend()
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun device() = Device.prepare()

    @Test
    fun backFromTheBackgroundOpensTheSplash() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.pause().stop()
        assertTrue(FlashApplication.isBackGround)
        // nextStartedActivity removes one intent per call, so this empty loop pops until null.
        // Intents started during setup can't then pass for the one the resume starts.
        while (shadowOf(app).nextStartedActivity != null) Unit
        main.start().resume()
        assertFalse(FlashApplication.isBackGround)
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun nothingOpensTheSplashAgainWhileItIsShown() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        splash.pause().stop()
        while (shadowOf(app).nextStartedActivity != null) Unit
        splash.start().resume()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
