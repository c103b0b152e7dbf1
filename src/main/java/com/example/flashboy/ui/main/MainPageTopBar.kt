/*
 * Draws the main screen's top bar, with a centered "Flash VPN" title and a settings icon at the
 * right edge. Tapping the icon either shows a wait toast or opens SettingActivity, depending on
 * whether VpnProxyManager reports a connection in progress.
 */
package com.example.flashboy.ui.main

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.flashboy.extend.clickableNoRipple
import com.example.flashboy.extend.showToast
import com.example.flashboy.ui.SettingActivity
import com.module.opencore.mycore.VpnProxyManager

@Composable
fun MainPageTopBar() {
    // The cast requires this composable to be hosted in an Activity context; any other context
    // throws ClassCastException.
    val ctx = LocalContext.current as Activity
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        Text(
            modifier = Modifier.align(Alignment.Center),
            text = "Flash VPN",
            fontSize = 18.sp,
            color = Color.Black,
        )
        // The icon has no content description, so accessibility services give it no label.
        Icon(
            modifier = Modifier
                .padding(end = 20.dp)
                .size(26.dp)
                .align(alignment = Alignment.CenterEnd)
                .clickableNoRipple {
                    // While a connection is in progress the tap only shows a toast, so settings
                    // cannot be opened mid-connect.
                    if (VpnProxyManager.isConnecting()) {
                        showToast("Getting VPN services for you，Please wait .")
                    } else {
                        // Starts SettingActivity with an explicit intent on top of the current
                        // activity.
                        ctx.startActivity(Intent(ctx, SettingActivity::class.java))
                    }
                },
            imageVector = Icons.Filled.Settings,
            contentDescription = null,
        )
    }
}
