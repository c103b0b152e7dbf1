/*
 * Hosts a single Compose screen: a top bar whose arrow finishes the activity, and below it a
 * WebView that fills the remaining space and loads AppConfig.privacyPolicyUrl on first
 * composition.
 */
package com.example.flashboy.ui

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.example.flashboy.AppConfig
import com.example.flashboy.ui.base.BaseActivity
import com.example.flashboy.ui.report.TopBar
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewState

/**
 * Shows the privacy policy page at AppConfig.privacyPolicyUrl. Back goes through the page's own
 * history first, then the arrow or back closes the screen.
 */
class WebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // navigationBarsPadding keeps the page above the navigation bar, since the window
            // draws behind the system bars.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
                    .navigationBarsPadding()
            ) {
                TopBar("Privacy Policy") {
                    finish()
                }
                // rememberWebViewState keeps one state for the URL across recompositions, so
                // recomposing does not reload the page.
                WebView(
                    state = rememberWebViewState(AppConfig.privacyPolicyUrl),
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}
