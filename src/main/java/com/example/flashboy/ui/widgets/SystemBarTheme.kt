package com.example.flashboy.ui.widgets

import android.app.Activity
import android.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowCompat

/**
 * Makes the status and navigation bars of the hosting activity's window transparent, with dark
 * icons. The content draws behind them, as BaseActivity turns off fitting the system windows.
 */
@Composable
fun SystemBarTheme() {
    val activity = LocalContext.current as Activity
    SideEffect {
        val window = activity.window
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }
    }
}
