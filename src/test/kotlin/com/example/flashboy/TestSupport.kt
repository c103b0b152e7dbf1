package com.example.flashboy

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/** Shared by the tests: the server stand-in for this JVM, and waiting on the app's own threads. */
object TestSupport {
    /**
     * Starts the server stand-in and points the app at it; call it from @BeforeClass, before the
     * Application (and so DataProvider.init) starts. Surefire runs each test class in its own JVM.
     */
    fun startBackend(): StandInServer = StandInServer.start(0, 0, 0).also {
        System.setProperty("flashboy.serverHost", it.baseUrl)
        System.setProperty("flashboy.speedTestUrl", it.downloadUrl)
    }

    /** Runs the main looper (and lets background work go on) until [done] holds, or fails. */
    fun idleUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }
}
