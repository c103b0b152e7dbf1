/*
 * Builds the ongoing VPN notification from custom RemoteViews layouts that depend on the
 * connection state. vpnNotify builds a big and a small layout, links both and the notification
 * body to one PendingIntent from toMainAct, and returns the built Notification. When connected,
 * the layouts show download and upload figures read from VpnProxyManager's live data and formatted
 * by VpnProvider.getByteCounts; in any other state they show only the icon. Callers set the shared
 * companion fields appIcon and mainAct before notifications are built.
 */
package com.module.opencore.mycore

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.module.opencore.R
import com.module.opencore.mycore.VpnProxyInstance.VPNState

class VpnNotifyFactory {
    companion object {
        /**
         * Drawable resource id used both for the layout image and for the status bar small icon;
         * it stays 0 until a caller assigns it.
         */
        var appIcon = 0
        /**
         * Activity opened by a tap on the notification; while it is null, toMainAct returns null.
         */
        var mainAct: Class<*>? = null

        fun toMainAct(context: Context): PendingIntent? {
            mainAct ?: return null
            // The request code also goes into the "notify_type" extra, so the opened activity can
            // tell a tap made while connected (101) from one made in any other state (100).
            val requestCode = if (VpnProxyManager.currentState == VPNState.CONNECTED) {
                101
            } else {
                100
            }
            val notifyIntent = Intent(context, mainAct)
            notifyIntent.putExtra("notify_type", requestCode)
            // 用当前时间保证唯一性
            notifyIntent.data = Uri.parse("custom://${System.currentTimeMillis()}")
            return PendingIntent.getActivity(
                context,
                requestCode,
                notifyIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
        }
    }

    /**
     * Expanded layout: CONNECTED inflates the success layout and fills both speed text views;
     * every other state gets the plain layout with only the icon.
     */
    private fun getVpnStateBigRemoteView(context: Context, state: VPNState): RemoteViews {
        val remoteView: RemoteViews
        when (state) {
            VPNState.CONNECTED -> {
                remoteView = RemoteViews(context.packageName, R.layout.layout_notify_success)
                val inBld = SpannableStringBuilder()
                val inStart = inBld.length
                val colorIn = Color.parseColor("#FF333333")
                val spannableIn = ForegroundColorSpan(colorIn)
                // A null live-data value is shown as 0; speed=true makes getByteCounts format it
                // as a bit rate, so 1500 becomes 12000 bits with the kbit label.
                inBld.append(
                    VpnProvider.getByteCounts(
                        VpnProxyManager.diffInLiveData.value ?: 0,
                        true,
                        context.resources
                    )
                )
                // The span runs from 0 to the end of the appended text, so it colours the whole
                // figure; SpannedString fixes the styled text before it goes to RemoteViews.
                inBld.setSpan(spannableIn, inStart, inBld.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                val inSpeed: SpannedString = SpannedString(inBld)

                // Upload figure, built the same way from diffOutLiveData.
                val outBld = SpannableStringBuilder()
                val outStart = outBld.length
                val colorOut = Color.parseColor("#FF333333")
                val spannableOut = ForegroundColorSpan(colorOut)
                outBld.append(
                    VpnProvider.getByteCounts(
                        VpnProxyManager.diffOutLiveData.value ?: 0,
                        true,
                        context.resources
                    )
                )
                outBld.setSpan(spannableOut, outStart,
                    outBld.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                val outSpeed: SpannedString = SpannedString(outBld)


                remoteView.setTextViewText(R.id.down_speed, inSpeed)
                remoteView.setTextViewText(R.id.upload_speed, outSpeed)

                remoteView.setImageViewResource(R.id.imageView, appIcon)
            }
            else -> {
                remoteView = RemoteViews(context.packageName, R.layout.layout_notify)
                remoteView.setImageViewResource(R.id.imageView, appIcon)
            }
        }
        return remoteView
    }

    /**
     * Collapsed layout, built like the expanded one but from the small layout resources; vpnNotify
     * uses it only on Android S and later.
     */
    private fun getVpnStateSmallRemoteView(context: Context, state: VPNState): RemoteViews {
        val remoteView: RemoteViews
        when (state) {
            VPNState.CONNECTED -> {
                remoteView = RemoteViews(context.packageName, R.layout.layout_notify_success_small)

                val inBld = SpannableStringBuilder()
                val inStart = inBld.length
                val colorIn = Color.parseColor("#FF333333")
                val spannableIn = ForegroundColorSpan(colorIn)
                inBld.append(
                    VpnProvider.getByteCounts(
                        VpnProxyManager.diffInLiveData.value ?: 0,
                        true,
                        context.resources
                    )
                )
                inBld.setSpan(spannableIn, inStart, inBld.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                val inSpeed: SpannedString = SpannedString(inBld)

                val outBld = SpannableStringBuilder()
                val outStart = outBld.length
                val colorOut = Color.parseColor("#FF333333")
                val spannableOut = ForegroundColorSpan(colorOut)
                outBld.append(
                    VpnProvider.getByteCounts(
                        VpnProxyManager.diffOutLiveData.value ?: 0,
                        true,
                        context.resources
                    )
                )
                outBld.setSpan(spannableOut, outStart,
                    outBld.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                val outSpeed: SpannedString = SpannedString(outBld)


                remoteView.setTextViewText(R.id.down_speed, inSpeed)
                remoteView.setTextViewText(R.id.upload_speed, outSpeed)

                remoteView.setImageViewResource(R.id.imageView, appIcon)
            }
            else -> {
                remoteView = RemoteViews(context.packageName, R.layout.layout_notify_small)
                remoteView.setImageViewResource(R.id.imageView, appIcon)
            }
        }
        return remoteView
    }

    fun vpnNotify(context: Context, status: VPNState): Notification {
        val builder = NotificationCompat.Builder(context, VpnNotifyService.CHANNEL_ID)
        builder.priority = NotificationCompat.PRIORITY_MIN

        val remoteView = getVpnStateBigRemoteView(context, status)
        val smallRemoteView = getVpnStateSmallRemoteView(context, status)

        // From S on, the collapsed view gets the small layout; earlier versions use the big layout
        // for both views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            builder.setCustomContentView(smallRemoteView) // 自定义布局
            builder.setCustomBigContentView(remoteView) // 展开的自定义布局
        } else {
            builder.setCustomContentView(remoteView) // 自定义布局
            builder.setCustomBigContentView(remoteView) // 展开的自定义布局
        }


        // This may be null when mainAct is unset, and the same value goes to both root click
        // handlers and to the content intent. The handlers are attached before build() runs.
        val intent = toMainAct(context)
        remoteView.setOnClickPendingIntent(R.id.root, intent)
        smallRemoteView.setOnClickPendingIntent(R.id.root, intent)



        builder.setSmallIcon(appIcon) // 顶部通知的icon
        // Ongoing and no auto-cancel keep the notification in place while the service runs.
        builder.setAutoCancel(false) // 点击后不自动取消通知
        builder.setOngoing(true)
        builder.setContentIntent(intent) // builder 增加 PendingIntent

        return builder.build()
    }


}
