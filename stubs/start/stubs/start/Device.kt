/*
 * What the phone does for the app and Robolectric leaves out: it binds the app's services when
 * the app asks (VpnNotifyService, and OpenVPNService of the VPN engine stand-in), the user has
 * allowed the VPN and the notifications, and it has a device id (ANDROID_ID); its screen draws a frame per vsync of the clock (Robolectric's vsync is
 * synchronous, so the app's endless animations would never let the main looper go idle). Used by
 * the start runner and by the tests.
 */
package stubs.start

import android.Manifest
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.provider.Settings
import java.util.UUID
import com.module.opencore.core.OpenVPNService
import com.module.opencore.mycore.VpnNotifyService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowVpnService

object Device {
    lateinit var notifyService: VpnNotifyService

    fun prepare() {
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        fun <T : Service> bind(cls: Class<T>, action: String?): T {
            val intent = Intent(app, cls).setAction(action)
            val service = Robolectric.buildService(cls, intent).create().get()
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, cls).setAction(action), ComponentName(app, cls), service.onBind(intent))
            return service
        }
        notifyService = bind(VpnNotifyService::class.java, null)
        bind(OpenVPNService::class.java, "de.module.openvpn.START_SERVICE")
        ShadowVpnService.setPrepareResult(null)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, UUID.randomUUID().toString().take(16))
    }
}
