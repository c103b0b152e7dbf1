/*
 * Draws a fixed blocking dialog: a title, the unavailability message and one OK button in a
 * rounded white card. No state drives it. The caller decides whether to compose it, and once
 * composed it stays up until the activity ends.
 */
package com.example.flashboy.ui.dialogs

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.flashboy.extend.clickableNoRipple

/**
 * Tells the user that the service is not available in their region. It cannot be dismissed; its
 * button closes the hosting activity, and with it the app.
 */
@Composable
fun AttentionDialog() {
    // The cast assumes the composable runs inside an Activity's content; any other Context throws
    // ClassCastException.
    val activity = LocalContext.current as Activity
    // onDismissRequest is empty and both dismiss properties are off, so back and taps outside
    // leave the dialog up; only the OK button acts.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = "Attention", color = Color.Black, fontSize = 18.sp)
            Text(
                text = "Due to the policy reason, this service is not available in your country or region.",
                modifier = Modifier.padding(top = 16.dp, bottom = 20.dp),
                color = Color(0xFF333333),
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            // Background and click come before the vertical padding, so the whole padded pill
            // takes taps, not only the text.
            Text(
                text = "OK",
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFFD5932), RoundedCornerShape(22.dp))
                    .clickableNoRipple { activity.finish() }
                    .padding(vertical = 10.dp),
                color = Color.White,
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
