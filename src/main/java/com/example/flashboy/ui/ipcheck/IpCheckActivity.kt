/*
 * Shows a timed progress animation while the device's IP location is fetched, then switches to a
 * result screen that shows the fetched details. onCreate sets Compose content that chooses between
 * AnimPage and ResultPage based on animViewState. It also starts two concurrent coroutines: one
 * steps the progress value and then hands off to jumpNext, and the other fills ipBean. jumpNext
 * finishes the progress steps and flips animViewState to false, which recomposes the screen into
 * ResultPage. Back presses are ignored until that flip happens.
 */
package com.example.flashboy.ui.ipcheck

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.example.flashboy.AppResources
import com.example.flashboy.extend.clickableNoRipple
import com.example.flashboy.flashAd.AdManager
import com.example.flashboy.flashAd.base.AdPlaceTag
import com.example.flashboy.flog
import com.example.flashboy.network.bean.IpDataBean
import com.example.flashboy.provider.DataProvider
import com.example.flashboy.ui.base.BaseActivity
import com.example.flashboy.ui.main.MainActivity
import com.example.flashboy.ui.report.TopBar
import com.example.flashboy.ui.speed.SpeedActivity
import com.example.flashboy.ui.widgets.CoilImage
import com.example.flashboy.ui.widgets.NativeAdsView
import com.google.accompanist.web.AccompanistWebChromeClient
import com.google.accompanist.web.AccompanistWebViewClient
import com.google.accompanist.web.WebView
import com.google.accompanist.web.WebViewState
import com.google.accompanist.web.rememberWebViewState
import com.module.opencore.mycore.VpnProxyManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class IpCheckActivity : BaseActivity() {
    /**
     * This is a plain field, not Compose state. ResultPage reads whatever it holds when it
     * composes, and a later assignment does not by itself trigger recomposition.
     */
    private var ipBean: IpDataBean? = null
    /**
     * True shows AnimPage and makes onBackPressed do nothing. Only the end of jumpNext sets it to
     * false.
     */
    private val animViewState = mutableStateOf(true)
    /**
     * Percentage shown in AnimPage. It goes 0 → 10 → 15 (set in onCreate) → 92 → 100 (set in
     * jumpNext), and each write recomposes the percentage Text.
     */
    private var progress = mutableIntStateOf(0)

    @Composable
    private fun AnimPage() {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            CoilImage(
                modifier = Modifier.fillMaxSize(),
                drawableId = AppResources.Drawable.ipCheckBackground
            )
            // The composition is loaded asynchronously from assets and may be null until loading
            // completes; it loops forever once it is ready.
            val composition by rememberLottieComposition(LottieCompositionSpec.Asset("anim/ip_check.json"))
            LottieAnimation(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center),
                composition = composition,
                iterations = LottieConstants.IterateForever,
                contentScale = ContentScale.Inside
            )

            // Reads progress.intValue during composition, so every step written by onCreate or
            // jumpNext redraws this label, for example "15%".
            Text(
                progress.intValue.toString() + "%",
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                fontSize = 25.sp
            )
            // The 350 dp top padding, applied before the centre alignment, pushes this caption
            // below the centred percentage and animation.
            Text(
                "IP information is currently being obtained~",
                modifier = Modifier
                    .padding(top = 350.dp)
                    .align(Alignment.Center),
                color = Color.White,
                fontSize = 16.sp
            )
        }
    }

    /**
     * Draws a label followed by a colon, with its value on the same line; the value is cut to a
     * single line.
     */
    @Composable
    private fun ItemView(text1: String, text2: String) {
        Row(
            modifier = Modifier
                .padding(top = 12.dp)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = "$text1:",
                color = Color(0xFF666666),
                fontSize = 14.sp
            )
            Text(
                text = text2,
                color = Color.Black,
                fontSize = 14.sp,
                maxLines = 1,
            )
        }
    }

    @Composable
    private fun ResultPage() {
        Column(
            modifier = Modifier
                .statusBarsPadding()
                .navigationBarsPadding()
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TopBar("Check IP") {
                onBackPressed()
            }
            Box(modifier = Modifier
                .padding(top = 15.dp, bottom = 5.dp)
                .fillMaxWidth(0.95f)
                .height(259.dp)) {
                CoilImage(
                    modifier = Modifier.fillMaxSize(),
                    drawableId = AppResources.Drawable.ipResultBackground
                )

                Column(
                    modifier = Modifier
                        .padding(horizontal = 10.dp)
                        .padding(top = 14.dp)
                        .fillMaxWidth()
                        .background(Color.White, shape = RoundedCornerShape(12.dp))
                        .padding(bottom = 12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Loads a fixed maps URL; the map does not receive the latitude or longitude
                    // from ipBean.
                    CommonWebView(
                        state = rememberWebViewState("https://www.google.com/maps"),
                        Modifier
                            .fillMaxWidth()
                            .height(140.dp)
                    )
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each value falls back to "unknow" when ipBean is null or that field is
                        // null. The coordinates are converted with toString, so a longitude of
                        // 12.5 shows as "12.5".
                        ItemView("IP", ipBean?.query ?: "unknow")
                        ItemView("Longitude", ipBean?.lon?.toString() ?: "unknow")
                    }
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        ItemView("Latitude", ipBean?.lat?.toString() ?: "unknow")
                        ItemView("Country", ipBean?.country ?: "unknow")
                    }
                }
                Row(
                    modifier = Modifier
                        .padding(start = 11.dp, bottom = 12.dp)
                        .align(Alignment.BottomStart),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CoilImage(
                        drawableId = AppResources.Drawable.iconLocation,
                        modifier = Modifier
                            .padding(end = 6.dp)
                            .size(13.dp, 16.dp)
                    )
                    // Uses plain string templates with no fallback, so a null ipBean or null field
                    // prints as "null". For example, a null ipBean shows "null,null,null".
                    Text(
                        text = "${ipBean?.country},${ipBean?.regionName},${ipBean?.city}",
                        color = Color(0xFF666666),
                        fontSize = 12.sp
                    )
                }
            }
            // The speed-test animation, which opens SpeedActivity when tapped, is added only if
            // the VPN reports connected at the moment this composes.
            if (VpnProxyManager.isConnected()) {
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .clickableNoRipple {
                        startActivity(Intent(this@IpCheckActivity, SpeedActivity::class.java))
                    }) {
                    val composition by rememberLottieComposition(LottieCompositionSpec.Asset("anim/speedtest.json"))
                    LottieAnimation(
                        composition,
                        modifier = Modifier.fillMaxWidth(),
                        iterations = LottieConstants.IterateForever,
                        contentScale = ContentScale.FillBounds
                    )
                }
            }
            // The native ad is drawn only when adWrapper holds a value.
            adWrapper.value?.let {
                NativeAdsView(
                    true,
                    it,
                    modifier = Modifier
                        .padding(horizontal = 15.dp)
                        .navigationBarsPadding()
                        .shadow(3.dp)
                        .fillMaxWidth(0.95f)
                )
            }
        }
    }

    /**
     * Does nothing while the animation shows. Afterwards, when DataProvider.harMony is true,
     * MainActivity starts inside the ad-pool callback after the full-screen ad step; otherwise it
     * starts at once. super is not called here, and finish is not called either.
     */
    override fun onBackPressed() {
        if (animViewState.value) return
        if (DataProvider.harMony) {
            AdManager.getFullAdFromPool(this, AdPlaceTag.Int) {
                startActivity(Intent(this, MainActivity::class.java))
            }
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delegated read of animViewState subscribes this content to it, so setting the value
        // to false swaps AnimPage for ResultPage.
        setContent {
            val currentView by animViewState
            if (currentView) {
                flog("Ip_M") { "anim page" }
                AnimPage()
            } else {
                flog("Ip_return_X") { "ip result page " }
                ResultPage()
            }
        }
        lifecycleScope.launch {

            // The timer runs separately from the fetch and never waits for it. After 3000 ms the
            // progress is 10, after 8000 ms it is 15, and then jumpNext runs whether or not ipBean
            // has been filled yet.
            launch {
                delay(3000)
                progress.intValue = 10
                delay(5000)
                progress.intValue = 15
                jumpNext()
            }

            // Uses DataProvider.ipBean when fetchIpLocation returns null.
            launch { ipBean = DataProvider.fetchIpLocation() ?: DataProvider.ipBean }
        }
    }

    /**
     * Runs the last steps: 1500 ms to 92, 1688 ms to 100, then 300 ms before showing results, 3488
     * ms in all. repeatOnLifecycle cancels the block when the activity leaves RESUMED and restarts
     * it from the beginning on the next resume. So pausing after reaching 92 means the next resume
     * waits another 1500 ms and sets 92 again. The block also runs again on each later resume,
     * which rewrites progress and sets animViewState to false again.
     */
    private fun jumpNext() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                flog("Ip_M") { "jump next " }
                delay(1500)
                progress.intValue = 92
                delay(1688)
                flog("Ip_M") { "check progress 92%" }
                progress.intValue = 100
                delay(300)
                animViewState.value = false
            }
        }
    }

    /**
     * The client objects are kept with remember, so recomposition reuses the same instances.
     * JavaScript is switched on when the WebView is created. captureBackPresses is false, so the
     * back key reaches the activity's onBackPressed instead of navigating the page history.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Composable
    fun CommonWebView(state: WebViewState, modifier: Modifier) {
        val client: AccompanistWebViewClient = remember {
            object : AccompanistWebViewClient() {}
        }

        val chromeClient: AccompanistWebChromeClient = remember {
            object : AccompanistWebChromeClient() {}
        }
        WebView(
            state = state,
            modifier = modifier,
            captureBackPresses = false,
            onCreated = { webView -> webView.settings.javaScriptEnabled = true },
            client = client,
            chromeClient = chromeClient
        )
    }

}
