/*
 * Runs a foreground service that keeps the VPN status notification posted under id 1. The
 * companion's startForeground launches it. Each onStartCommand creates the channel and posts the
 * not-connected notification, which meets the requirement to call startForeground soon after
 * startForegroundService. Bound clients then call vpnStateSwitch through MyVpnBinder to replace
 * the notification, and while the VPN is connected a coroutine job rebuilds the notification every
 * second so the speed figures stay current.
 */
package com.module.opencore.mycore

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.module.opencore.mycore.VpnProxyInstance.VPNState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext

class VpnNotifyService : Service() {
    companion object {
        const val ACTION_START_SERVICE = "ACTION_START_SERVICE"
        const val CHANNEL_ID = "openvpn_channel"

        fun startForeground(context: Context) {

            val intent = Intent(context, VpnNotifyService::class.java).apply {
                action = ACTION_START_SERVICE }
            ContextCompat.startForegroundService(context, intent)
        }
    }

    /**
     * Returned from onBind; its only method passes state changes on to the service's private
     * vpnStateSwitch.
     */
    inner class MyVpnBinder : Binder() {
        fun vpnStateSwitch(vpnState: VPNState) = this@VpnNotifyService.vpnStateSwitch(vpnState)
    }

    /**
     * Handle of the one-second refresh loop. It is non-null only while a CONNECTED loop runs,
     * which lets vpnStateSwitch avoid starting a second loop.
     */
    var job: Job? = null
    private val myBinder = MyVpnBinder()

    private lateinit var notificationManager: NotificationManagerCompat

    private fun changeNofity(state: VPNState): Notification {
        return VpnNotifyFactory().vpnNotify(this, state)
    }

    private fun initNotifyManager() {
        notificationManager = NotificationManagerCompat.from(this)

        // The channel must exist before a notification on CHANNEL_ID can be shown on O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_LOW
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            val channel = NotificationChannel(CHANNEL_ID, "flash_channel", importance)
            notificationManager.createNotificationChannel(channel)
        }

        val notification = changeNofity(VPNState.CONNECTION_NOT)
        // Up to S the two-argument call is used; later versions pass the data-sync foreground
        // service type explicitly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S){
            startForeground(1, notification)
        } else {
            startForeground(
                1, notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        }

    }

    override fun onBind(intent: Intent?): IBinder {
        return myBinder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        initNotifyManager()
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * The notification is reposted under the same id 1, so it replaces the current one instead of
     * adding another.
     */
    private fun vpnStateSwitch(vpnState: VPNState) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S){
            startForeground(1, changeNofity(vpnState))
        } else {
            startForeground(
                1, changeNofity(vpnState),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        }
        // The refresh loop starts only on CONNECTED with no loop running. Any other state stops
        // it; a repeated CONNECTED leaves the running loop as it is.
        if (vpnState == VPNState.CONNECTED && job != null) return
        if (vpnState != VPNState.CONNECTED) {
            job?.cancel()
            job = null
            return
        }
        // 连接后每秒刷新一次通知中的速度
        job = CoroutineScope(EmptyCoroutineContext).launch {
            while (true) {
                if (!coroutineContext.isActive) {
                    break
                }
                delay(1000)
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S){
                    startForeground(1, changeNofity(vpnState))
                } else {
                    startForeground(
                        1, changeNofity(vpnState),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                    )
                }
            }
        }
    }

    /**
     * Stops the refresh loop so it does not keep posting after the service is destroyed.
     */
    override fun onDestroy() {
        job?.cancel()
        super.onDestroy()
    }
}
