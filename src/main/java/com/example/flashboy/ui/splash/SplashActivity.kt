/*
 * Shows a splash screen with a looping Lottie animation and a progress bar, then opens
 * MainActivity, after an open ad when DataProvider.startAd is set. On a cold launch the bar and ad
 * loading wait for the UmpProvider callback; otherwise they start at once. The progress loop,
 * jumpNext and hasFocusAfter share finishProgress, so a bar that completes while the activity is
 * not resumed still navigates on the next resume. It also logs start events and asks for
 * notification permission on API 33 and up.
 */
package com.example.flashboy.ui.splash

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.NotificationUtils
import com.example.flashboy.FlashApplication
import com.example.flashboy.flashAd.AdManager
import com.example.flashboy.flashAd.base.AdPlaceTag
import com.example.flashboy.flog
import com.example.flashboy.provider.DataProvider
import com.example.flashboy.provider.UmpProvider
import com.example.flashboy.ui.base.BaseActivity
import com.example.flashboy.ui.main.MainActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

    /**
     * Read from preferences with a default of 10. Each of the 101 steps waits launchTime * 10 ms,
     * so 10 gives 100 ms per step, about 10 seconds in all; 1 gives 10 ms per step.
     */
    private var launchTime: Int = DataProvider.sp.getInt("splashTime", 10)
    /**
     * Compose state, so setting it to true composes the progress bar and starts its countdown.
     */
    private val startPlay: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Set when the bar completes, even if navigation is skipped because the activity was not
     * resumed.
     */
    internal var finishProgress = false

    @Composable
    private fun ProgressView(modifier: Modifier, finishBlock: () -> Unit) {
        val progress = remember { mutableStateOf(0f) }
        LaunchedEffect(Unit) {
            // Each step adds 0.01 before it waits, so the bar grows at once rather than after the
            // first delay.
            repeat(101) {
                progress.value += 0.01f
                delay(launchTime * 10L)
                // The delay is read again on every step, so lowering launchTime speeds up only the
                // remaining steps. canSpeedUp makes the switch happen once.
                if (AdManager.canSpeedAnim() && canSpeedUp) {
                    canSpeedUp = false
                    launchTime = 1
                }
            }
            // LaunchedEffect(Unit) runs this loop once while ProgressView stays composed, so
            // recomposition does not restart it.
            finishBlock()
        }
        Box(
            modifier
                .padding(horizontal = 20.dp, vertical = 0.dp)
                .fillMaxWidth(1f)
                .height(10.dp)
                .background(color = Color(0x30ECECEC), RoundedCornerShape(5.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            // The white inner bar's width follows progress.value inside the grey track.
            Spacer(
                Modifier
                    .fillMaxWidth(progress.value)
                    .fillMaxHeight(1f)
                    .background(color = Color.White, RoundedCornerShape(5.dp))
            )

        }
    }

    @Composable
    fun SplashPage() {
        // Until the asset loads, composition.value is null and no animation is drawn.
        val composition = rememberLottieComposition(spec = LottieCompositionSpec.Asset("anim/splash.json"))
        Box(
            Modifier
                .fillMaxSize()
        ) {
            LottieAnimation(
                composition = composition.value,
                modifier = Modifier.fillMaxSize(),
                iterations = LottieConstants.IterateForever,
                contentScale = ContentScale.FillBounds
            )
            // The countdown starts only from the moment startPlay turns true.
            if (startPlay.value) {
                ProgressView(
                    Modifier
                        .padding(bottom = 60.dp)
                        .align(Alignment.BottomCenter),
                    finishBlock = { jumpNext() })
            }
        }
    }

    internal fun jumpNext() {
        finishProgress = true
        // When the activity is not resumed, nothing happens here; finishProgress stays true and
        // hasFocusAfter retries later.
        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
            if (DataProvider.startAd) {
                // MainActivity opens only from this callback, so leaving the splash waits for the
                // ad flow to call back.
                AdManager.getFullAdFromPool(this, AdPlaceTag.Open) {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            } else {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
    }

    override fun hasFocusAfter() {
        lifecycleScope.launch {
            // The block runs again each time the activity reaches RESUMED, so a finished bar leads
            // to navigation on any later resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                if (finishProgress) {
                    jumpNext()
                }
            }
        }
    }

    // Lets the progress speed up once, as soon as an ad is ready
    var canSpeedUp = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Box {
                SplashPage()
            }
        }
        // Cold launch: the bar and ad loading start only inside the consent callback. The flag is
        // cleared so later launches take the other branch.
        if (FlashApplication.isClodLaunch) {
            UmpProvider.request(this) {
                startPlay.value = true
                AdManager.loadAdInstance(AdPlaceTag.Open, AdPlaceTag.Int, AdPlaceTag.Nav)
            }
            FlashApplication.isClodLaunch = false
        } else {
            startPlay.value = true
            // Warm launch empties the ad pool before loading the same three placements.
            AdManager.clearAdPool()
            AdManager.loadAdInstance(AdPlaceTag.Open, AdPlaceTag.Int, AdPlaceTag.Nav)
        }
        if (NotificationUtils.areNotificationsEnabled()) {
            flog("Open_M")
        }
        // A missing extra gives -1, which is logged as "Normal".
        val notifyType = intent.getIntExtra("notify_type", -1)
        flog("Start_page_A") {
            when (notifyType) {
                100 -> it.param("Respond", "Connect")
                101 -> it.param("Respond", "Speed")
                else -> it.param("Respond", "Normal")
            }
        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33. A grant logs the same
        // Open_M event as above, and a denial is ignored.
        if (Build.VERSION.SDK_INT >= 33) {
            PermissionUtils.permission(Manifest.permission.POST_NOTIFICATIONS)
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(granted: MutableList<String>) {
                        flog("Open_M")
                    }

                    override fun onDenied(
                        deniedForever: MutableList<String>,
                        denied: MutableList<String>
                    ) {
                    }
                }).request()

        }
    }

    // Back is disabled on the splash screen
    override fun onBackPressed() {
    }
}
