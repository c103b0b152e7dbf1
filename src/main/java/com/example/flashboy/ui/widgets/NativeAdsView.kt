package com.example.flashboy.ui.widgets

import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.example.flashboy.flashAd.admob.AdMobNav
import com.example.flashboy.flashAd.base.AdWrapper

/**
 * Draws the native ad held by [nativeAd]: the small layout when [widgetStyle] is true, else the
 * big one with media. A wrapper holding no native ad draws nothing.
 */
@Composable
fun NativeAdsView(widgetStyle: Boolean = false, nativeAd: AdWrapper, modifier: Modifier = Modifier) {
    val ad = nativeAd.nativeAd ?: return
    AndroidView(
        factory = { FrameLayout(it) },
        modifier = modifier,
        update = { container ->
            if (widgetStyle) {
                AdMobNav.fitSmallNavMaterial(container.context, container, ad)
            } else {
                AdMobNav.fillNavMaterial(container.context, container, ad)
            }
        }
    )
}
