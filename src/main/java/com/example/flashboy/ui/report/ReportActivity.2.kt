package com.example.flashboy.ui.report

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.blankj.utilcode.util.l2
import com.example.flashboy.AppResources.Drawables
import com.example.flashboy.extend.clickableNoRipple
import com.example.flashboy.extend.toPlayStore
import com.example.flashboy.ui.widgets.CoilImage

/**
 * Shown only while rateViewState is true. Five icons, indexes 0..4; the first four use the colored
 * or plain drawable depending on color, and the fifth always uses rateIconLast.
 */
@Composable
fun RateView(color: Boolean = true, rateViewState: MutableState<Boolean>, click: () -> Unit = {}) {
    if (rateViewState.value) {
        val context = LocalContext.current
        val infiniteTransition = rememberInfiniteTransition("")
        // Scale runs from 1 to 1.1 over 500 ms and then reverses, so one full pulse takes 1 s.
        val size = infiniteTransition.animateFloat(
            1f, 1.1f, label = "", animationSpec = infiniteRepeatable(
                animation = tween(500, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse
            )
        )
        // Identity scale for indexes 0..3. The variable is reassigned only at index 4, so just the
        // last icon gets the animated scale.
        var modifier = Modifier.scale(1f)
        Row(verticalAlignment = Alignment.Top) {
            for (i in 0..4) {
                // only the last icon pulses
                if (i == 4) modifier = Modifier.scale(size.value)
                CoilImage(
                    Modifier
                        .size(50.dp)
                        .clickableNoRipple {
                            // the two highest ratings open the store, lower ones just hide the view
                            if (i >= 3) context.toPlayStore()
                            else {
                                rateViewState.value = false
                            }
                            // Runs on every tap, whichever index was chosen, before the caller's
                            // callback.
                            l2.b0("rate", false)
                            click()
                        }
                        .then(modifier),
                    if (i < 4) if (color) Drawables.rateIconColored else Drawables.rateIconPlain else Drawables.rateIconLast
                )
            }
        }
    }
}

@Composable
fun TopBar(title: String, block: () -> Unit) {
    // The title is centered across the full width, so the back icon does not shift it.
    Box(Modifier
        .fillMaxWidth()
        .statusBarsPadding()) {
        CoilImage(
            Modifier
                .padding(start = 20.dp)
                .size(25.dp)
                .align(Alignment.CenterStart)
                .clickableNoRipple { block() }, Drawables.backIcon, contentScale = ContentScale.Inside)
        Text(
            title,
            modifier = Modifier.align(Alignment.Center),
            fontSize = 18.sp
        )
    }
}
