/*
 * The device's part of the app's start, not a test: Robolectric stands in for the phone. It
 * starts the server stand-in on this machine and points the app at it, boots the app from the
 * manifest's launcher intent, runs the main looper until the main screen is up, prints each
 * activity that comes up and writes a PNG of each screen to target/screens/. It asserts nothing.
 * Run by the README's start command (surefire leaves it out of the test run).
 */
package stubs.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.example.flashboy.ui.main.MainActivity
import java.io.File
import java.time.Duration
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    companion object {
        private val screens = File("target/screens")

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val server = StandInServer.start(0, 0, 0)
            System.setProperty("flashboy.serverHost", server.baseUrl)
            System.setProperty("flashboy.speedTestUrl", server.downloadUrl)
            println("server stand-in: ${server.baseUrl} (VPN endpoint tcp ${server.tcpPort}, udp ${server.udpPort})")
        }
    }

    private fun shoot(activity: Activity) {
        screens.mkdirs()
        val windows = listOf(activity.window.decorView) + listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)
        windows.forEachIndexed { i, view ->
            val file = File(screens, activity.javaClass.simpleName + (if (i == 0) "" else "-dialog") + ".png")
            file.outputStream().use { draw(view).compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  screen -> ${file.absolutePath}")
        }
    }

    private fun draw(view: View): Bitmap =
        Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    /** Lets the main looper and the app's background work run for about [millis] ms. */
    private fun run(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Device.prepare()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var intent: Intent? = launch
        while (intent != null) {
            val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            println("activity up: ${activity.javaClass.name}")
            run(1500)
            shoot(activity)
            if (activity is MainActivity) break
            // the device follows the app's next startActivity, as the launcher would
            intent = null
            val end = System.currentTimeMillis() + 30_000
            while (intent == null && System.currentTimeMillis() < end) {
                run(200)
                intent = shadowOf(app).nextStartedActivity
            }
            shoot(activity)
        }
        run(1500)
    }
}
