/*
 * Runs a network speed test screen: a background download makes traffic while an animated page
 * shows live download and upload figures, then a result page shows averages, ping and estimated
 * transfer times. animViewState decides which page setContent draws. onCreate starts runTestJob,
 * which reports back on the main thread through runTestJobDone or runTestJobFailed. jumpNext
 * defers its step until the activity is resumed. The observers that hasFocusAfter attaches to
 * VpnProxyManager's in and out live data are handed this activity. The result page divides
 * downValues and uploadValues by count to get per-update averages.
 */
package com.example.flashboy.ui.speed

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.example.flashboy.AppResources
import com.example.flashboy.flog
import com.example.flashboy.extend.clickableNoRipple
import com.example.flashboy.flashAd.AdManager
import com.example.flashboy.flashAd.base.AdPlaceTag
import com.example.flashboy.provider.DataProvider
import com.example.flashboy.ui.base.BaseActivity
import com.example.flashboy.ui.ipcheck.IpCheckActivity
import com.example.flashboy.ui.main.MainActivity
import com.example.flashboy.ui.main.logic.MainViewModel
import com.example.flashboy.ui.report.TopBar
import com.example.flashboy.ui.widgets.CoilImage
import com.example.flashboy.ui.widgets.NativeAdsView
import com.module.opencore.mycore.VpnProvider
import com.module.opencore.mycore.VpnProxyManager
import android.os.Bundle
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Extends BaseActivity, which provides adWrapper for the native ad and the hasFocusAfter hook
 * overridden below.
 */
class SpeedActivity : BaseActivity() {

    /**
     * True while the test animation is shown. setContent reads it, so setting it to false
     * recomposes into ResultPage and lets onBackPressed navigate instead of ignoring the key.
     */
    internal val animViewState: MutableState<Boolean> = mutableStateOf(true)

    /**
     * Download total read by ResultPage. It is a plain field, not Compose state, so changing it
     * never triggers recomposition; the result page shows whatever it holds when that page
     * composes.
     */
    var downValues: Long = 0L

    /**
     * Compose state read by AnimPage, so each new value redraws the live Download figure on the
     * animation page.
     */
    internal var downValueState: MutableState<Long> = mutableStateOf(0)

    /**
     * Upload counterpart of downValues, also divided by count on the result page.
     */
    var uploadValues: Long = 0L

    internal var uploadValueState: MutableState<Long> = mutableStateOf(0)

    /**
     * Divisor for both averages. It starts at 1 so the divisions are defined before any update
     * arrives. For example, downValues of 3,000,000 with count 3 averages to 1,000,000.
     */
    var count = 1

    /**
     * Only generates traffic: the bytes read here are discarded and never counted. The figures on
     * screen come from the VpnProxyManager live data observed in hasFocusAfter.
     */
    private suspend fun runTestJob() {

        // test speed

        withContext(Dispatchers.IO) {
            // Any exception in this block goes to runTestJobFailed instead of runTestJobDone,
            // whether it comes from a bad URL, a timeout or a broken stream.
            try {
                // The system property flashboy.speedTestUrl overrides the built-in default
                // address, so a different test file can be used without code changes.
                val urls = URL(System.getProperty("flashboy.speedTestUrl", "http://lg-lax.fdcservers.net/10GBtest.zip"))
                val conn = urls.openConnection() as HttpURLConnection
                // Connecting and each individual read give up after 3 s, raising an exception that
                // sends the test down the failure path.
                conn.connectTimeout = 3000
                conn.readTimeout = 3000
                conn.connect()
                // The clock starts after connect, so connection setup time does not count toward
                // the 5 s window.
                val startTimes = System.currentTimeMillis()
                val inputStream = conn.inputStream
                // A 1 MiB buffer is reused for every read; its contents are thrown away.
                val buffer = ByteArray(1 * 1024 * 1024)
                var len: Int
                // Stops when the stream ends or the time limit hits, whichever comes first. A
                // short file ends the test early.
                while (inputStream.read(buffer).also { len = it } != -1) {
                    val nowTimes = System.currentTimeMillis()
                    // Elapsed time is only checked after a read returns. Because one read may
                    // block up to the 3 s read timeout, the loop can last somewhat longer than 5
                    // s.
                    if (nowTimes - startTimes > 5000L) break
                }
                inputStream.close()
                conn.disconnect()
                // Back on the main thread because runTestJobDone receives the activity and runs
                // UI-side code.
                withContext(Dispatchers.Main) {
                    runTestJobDone(this@SpeedActivity)
                }
            } catch (e: Exception) {
                // The failure is printed, then handled on the main thread just like success.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    runTestJobFailed(this@SpeedActivity)
                }
            }
        }

    }

    // Switches to the result page once the activity is resumed
    internal fun jumpNext() {
        // Each call launches its own coroutine. Calling jumpNext twice leaves two collectors that
        // both run jumpNextCoroutine on every resume, until the activity is destroyed.
        lifecycleScope.launch {
            // The block runs again on every resume; jumpNextCoroutine acts only with window focus.
            // While paused, the switch waits until the activity is back in front.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                jumpNextCoroutine(this@SpeedActivity)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Because animViewState is Compose state, flipping it swaps the whole page. The flog calls
        // run during composition, so they fire each time their branch recomposes, not only once.
        setContent {
            if (animViewState.value) {
                flog("Speed_M", AnimPageParams)
                AnimPage()
            } else {
                flog("Speed_return_E", ResultPageParams)
                ResultPage()
            }
        }

        // Tied to lifecycleScope, so the coroutine is cancelled when the activity is destroyed.
        // runTestJob moves the blocking network work to Dispatchers.IO itself.
        lifecycleScope.launch {
            runTestJob()
        }

    }


    /**
     * Also reached from the TopBar back arrow on the result page, so both paths follow the same
     * rules. The activity is never finished here; MainActivity is started on top.
     */
    override fun onBackPressed() {
        when {
            // While the animation runs, back is swallowed and super is not called, so the test
            // cannot be left from this page.
            animViewState.value -> return
            // When DataProvider.harMony is set, a full-screen ad from the pool is shown first.
            // MainActivity starts from its callback, so navigation waits until the ad flow invokes
            // it.
            DataProvider.harMony -> AdManager.getFullAdFromPool(
                this@SpeedActivity,
                AdPlaceTag.Int,
            ) {
                startActivity(Intent(this@SpeedActivity, MainActivity::class.java))
            }
            else -> startActivity(Intent(this@SpeedActivity, MainActivity::class.java))
        }
    }


    @Composable
    fun AnimPage() {
        // Layers three children in one Box: the looping animation at the top, the counters pinned
        // to the bottom, and the title over the status bar area.
        Box(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Loaded from the app assets. The composition is null until loading finishes, and
                // LottieAnimation draws nothing meanwhile.
                val composition by rememberLottieComposition(
                    LottieCompositionSpec.Asset("anim/speedpage.json")
                )
                // Int.MAX_VALUE iterations keeps the animation looping for as long as the page is
                // shown.
                LottieAnimation(
                    composition,
                    modifier = Modifier.fillMaxWidth(),
                    iterations = Int.MAX_VALUE,
                    contentScale = ContentScale.FillBounds
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth(1f)
                    .align(Alignment.BottomStart),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Top,
            ) {

                // Reading the two state values here makes this Row recompose whenever either
                // counter changes. getByteCounts output is shown as-is, comma included.
                val initValue = VpnProvider.getByteCounts(downValueState.value, true, resources)

                val uploadValue = VpnProvider.getByteCounts(uploadValueState.value, true, resources)

                ItemView(
                    title = "Download",
                    AppResources.Drawable.downloadIcon,
                    "$initValue"
                )
                ItemView(
                    title = "Upload",
                    AppResources.Drawable.uploadIcon,
                    "$uploadValue"
                )
            }


            // statusBarsPadding keeps the title clear of the status bar because the Box draws from
            // the top edge.
            Text(
                "Speed Test",
                modifier = Modifier
                    .statusBarsPadding()
                    .align(
                        Alignment.TopCenter
                    ),
                color = Color.White,
                fontSize = 18.sp
            )
        }

    }


    @Composable
    fun ResultPage() {
        // Scrolls vertically so the card, the IP-check banner and an optional ad all fit on short
        // screens.
        Column(
            modifier = Modifier
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            TopBar(title = "Speed Test") {
                onBackPressed()
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth(0.92f)
                    .padding(top = 5.dp)
            ) {

                // Fixed 273 dp background that the stats Row and the Transfer Time card are laid
                // over.
                CoilImage(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(273.dp),
                    drawableId = AppResources.Drawable.resultBackground
                )

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 26.dp),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.Top
                ) {

                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            "PING",
                            color = Color(0xff666666),
                            fontSize = 16.sp
                        )

                        CoilImage(
                            modifier = Modifier
                                .padding(top = 10.dp)
                                .size(53.dp, 26.dp), drawableId = AppResources.Drawable.pingChart
                        )

                        // Ping comes from the shared MainViewModel.mConnectionEntity, not from
                        // this test.
                        Text(
                            MainViewModel.mConnectionEntity.pingTime.toString(),
                            fontSize = 30.sp, fontWeight = FontWeight.Bold
                        )

                        Text(
                            "ms",
                            color = Color(0xff999999),
                            fontSize = 12.sp
                        )
                    }

                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            "Download",
                            color = Color(0xff666666),
                            fontSize = 16.sp
                        )
                        CoilImage(
                            modifier = Modifier
                                .padding(top = 10.dp)
                                .size(53.dp, 26.dp), drawableId = AppResources.Drawable.downloadChart
                        )

                        // Long division truncates, e.g. 7 / 2 gives 3. getByteCounts must return
                        // text containing a comma: index 0 is the number and index 1 the unit, and
                        // a string without a comma would make index 1 throw.
                        val calculationResult =
                            VpnProvider.getByteCounts(downValues / count, true, resources).split(",")

                        Text(
                            calculationResult[0],
                            fontSize = 30.sp, fontWeight = FontWeight.Bold
                        )
                        Text(
                            calculationResult[1],
                            color = Color(0xff999999),
                            fontSize = 12.sp
                        )
                    }


                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            "Upload",
                            color = Color(0xff666666),
                            fontSize = 16.sp
                        )

                        CoilImage(
                            modifier = Modifier
                                .padding(top = 10.dp)
                                .size(53.dp, 26.dp), drawableId = AppResources.Drawable.uploadChart
                        )

                        // Uses the same count as download, so upload is averaged over the same
                        // number of updates.
                        val calculationResult =
                            VpnProvider.getByteCounts(uploadValues / count, true, resources)
                                .split(",")

                        Text(
                            calculationResult[0],
                            fontSize = 30.sp, fontWeight = FontWeight.Bold
                        )
                        Text(
                            calculationResult[1], color = Color(0xff999999), fontSize = 12.sp
                        )
                    }
                }

                // Aligned to the bottom of the 273 dp box, so the Transfer Time card overlaps the
                // lower part of the background image.
                Column(
                    modifier = Modifier
                        .padding(bottom = 13.dp)
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth(0.95f)
                        .height(118.dp)
                        .background(Color.White, shape = RoundedCornerShape(12.dp))
                        .padding(top = 10.dp, bottom = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    Row(
                        modifier = Modifier.align(Alignment.Start),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {

                        CoilImage(
                            modifier = Modifier
                                .padding(start = 15.dp, end = 7.dp)
                                .size(14.dp), drawableId = AppResources.Drawable.transferTimeIcon
                        )

                        Text(
                            "Transfer Time",
                            color = Color(0xff999999),
                            fontSize = 14.sp
                        )
                    }

                    Spacer(
                        modifier = Modifier
                            .padding(top = 13.dp)
                            .fillMaxWidth(0.95f)
                            .height(1.dp)
                            .background(Color(0x80999999))
                    )

                    Row(
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .padding(top = 10.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            "Download 1 GB video",
                            color = Color(0xff666666),
                            fontSize = 14.sp
                        )

                        // Float math here, unlike the Long division above. Example: an average of
                        // 1,250,000 gives 1,250,000 × 8 / 1000 = 10,000, which
                        // calculateDownloadTime reads as 10 Mbps and shows as 13.65 min.
                        Text(
                            calculateDownloadTime(downValues.toFloat() / count * 8 / 1000),
                            color = Color.Black,
                            fontSize = 16.sp
                        )
                    }


                    Row(
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .padding(top = 8.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {

                        Text(
                            "Send 5MB file",
                            color = Color(0xff666666),
                            fontSize = 14.sp
                        )

                        // Same conversion for upload. An average of 250,000 gives 2,000, which
                        // calculateUploadTime turns into 2 Mbps and shows as 20.00 s.
                        Text(
                            calculateUploadTime(uploadValues.toFloat() / count * 8 / 1000),
                            color = Color.Black,
                            fontSize = 16.sp
                        )
                    }

                }


            }

            // Tapping the banner opens IpCheckActivity and finishes this one, so back from there
            // does not return to the results.
            Box(modifier = Modifier
                .fillMaxWidth()
                .clickableNoRipple {
                    startActivity(Intent(this@SpeedActivity, IpCheckActivity::class.java))
                    finish()
                }
            ) {
                val composition by rememberLottieComposition(
                    LottieCompositionSpec.Asset("anim/checkip.json")
                )
                LottieAnimation(
                    composition,
                    modifier = Modifier.fillMaxWidth(),
                    iterations = Int.MAX_VALUE,
                    contentScale = ContentScale.FillBounds
                )
            }

            // The ad block appears only once adWrapper holds a value. adWrapper is read during
            // composition, so a later value can make it appear.
            adWrapper.value?.let {
                NativeAdsView(
                    widgetStyle = true, it,
                    modifier = Modifier
                        .padding(horizontal = 15.dp)
                        .navigationBarsPadding()
                        .shadow(3.dp)
                        .fillMaxWidth(0.95f)
                )
            }

        }
    }

    @Composable
    private fun ItemView(title: String, icon: Any, speed: String) {
        // Fixed 158 by 113 dp tile. The background image fills it, and the title and value column
        // is drawn over it.
        Box(modifier = Modifier.size(158.dp, 113.dp)) {
            CoilImage(
                modifier = Modifier.fillMaxSize(),
                drawableId = AppResources.Drawable.itemBackground
            )

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = title,
                    color = Color(0xff999999),
                    fontSize = 14.sp
                )

                Row(
                    modifier = Modifier.padding(top = 18.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {

                    // icon is typed Any and passed straight to CoilImage as drawableId, so it must
                    // be something CoilImage accepts.
                    CoilImage(
                        modifier = Modifier
                            .padding(end = 5.dp)
                            .size(22.dp, 19.dp), drawableId = icon
                    )
                    Text(speed)
                }

            }
        }

    }


    /**
     * The argument is divided by 1000 to get Mbps. The file is 8 × 5 = 40 megabits. Example: 2,000
     * gives 40 / 2 = 20 s, which is under a minute, so the result is 20.00 s.
     */
    fun calculateUploadTime(uploadSpeedKbps: Float): String {
        val fileSizeInBits = 8 * 5f
        // A zero speed divides by zero in floating point and gives Infinity. That is at least 1
        // minute, so it formats as Infinity min.
        val timeInSeconds = fileSizeInBits / (uploadSpeedKbps / 1000)
        val timeInMinutes = timeInSeconds / 60

        return when {
            // The switch happens at 60 s. For example, 90 s becomes 1.50 min, while 59 s stays
            // 59.00 s.
            timeInMinutes >= 1 -> "%.2f min".format(timeInMinutes)
            else -> "%.2f s".format(timeInSeconds)
        }
    }

    /**
     * The file is 8 × 1024 = 8192 megabits. Example: 10,000 becomes 10 Mbps, giving 819.2 s, then
     * 13.65 min, shown with two decimals.
     */
    fun calculateDownloadTime(downloadSpeedKbps: Float): String {
        val fileSizeInBits = 8 * 1024f
        val timeInSeconds = fileSizeInBits / (downloadSpeedKbps / 1000)
        val timeInMinutes = timeInSeconds / 60

        return when {
            timeInMinutes >= 1 -> "%.2f min".format(timeInMinutes)
            else -> "%.2f s".format(timeInSeconds)
        }

    }

    /**
     * lifecycleScope launches on the main thread, where LiveData.observe must be called. Both
     * observers use this activity as owner, so they are removed when it is destroyed. Each call to
     * this method adds another pair.
     */
    override fun hasFocusAfter() {
        lifecycleScope.launch {
            // Only nonzero inbound updates increment count, so the upload average is also divided
            // by the inbound update count.
            VpnProxyManager.diffInLiveData.observe(
                this@SpeedActivity, ObserverFunctionAdapter(DownValueAccumulator(this@SpeedActivity))
            )

            // Outbound diffs go to the upload accumulator. The result page divides them by the
            // same count as downloads.
            VpnProxyManager.diffOutLiveData.observe(
                this@SpeedActivity, ObserverFunctionAdapter(UploadValueAccumulator(this@SpeedActivity))
            )
        }

    }

}
