/*
 * Shows the result screen after a VPN connection attempt, built with Compose and branched on
 * VpnProxyManager.currentState each time it composes. ReportPage stacks a fixed background,
 * TopBar, ReportIcon and ItemLayout. ReportIcon shows state-specific artwork with the flag and
 * name from MainViewModel.mConnectionEntity. ItemLayout picks SuccessLayout, FailLayout or
 * DisconnectLayout and logs the choice with flog. Each of the three layouts shows a NativeAdsView
 * whenever adWrapper.value is non-null, and hasFocusAfter asks AdManager for a Nav-tagged ad. The
 * rating prompt is shared: rateViewState lives on the activity, RateView can clear it, and any
 * rating tap stores "rate" as false.
 */
package com.example.flashboy.ui.report

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.blankj.utilcode.util.SPStaticUtils
import com.example.flashboy.AppResources
import com.example.flashboy.AppResources.Drawable
import com.example.flashboy.extend.clickableNoRipple
import com.example.flashboy.extend.getFlagBitmap
import com.example.flashboy.extend.toPlayStore
import com.example.flashboy.flashAd.AdManager
import com.example.flashboy.flashAd.base.AdPlaceTag
import com.example.flashboy.flog
import com.example.flashboy.provider.DataProvider
import com.example.flashboy.ui.base.BaseActivity
import com.example.flashboy.ui.main.logic.MainViewModel
import com.example.flashboy.ui.speed.SpeedActivity
import com.example.flashboy.ui.widgets.CoilImage
import com.example.flashboy.ui.widgets.NativeAdsView
import com.module.opencore.mycore.VpnProxyInstance
import com.module.opencore.mycore.VpnProxyManager

class ReportActivity : BaseActivity() {
    /**
     * Starts true for each new activity instance and is not saved, so on a fresh screen only the
     * stored "rate" flag keeps the prompt hidden after an earlier rating.
     */
    private val rateViewState = mutableStateOf(true)

    @Preview
    @Composable
    private fun DisconnectLayout() {
        Column(
            modifier =  Modifier.padding(top = 0.dp).fillMaxWidth(0.95f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The banner needs both SPStaticUtils.getBoolean("rate", true) and rateViewState to be
            // true. rateViewState is also passed to RateView, and SuccessLayout reads the same
            // state, so one change hides the prompt in both layouts.
            if (SPStaticUtils.getBoolean("rate",true) && rateViewState.value){
                // The banner is a fixed 159 dp tall. The image and the text column share TopStart,
                // so the message and icons are drawn over the image.
                Box(modifier = Modifier.fillMaxWidth().height(159.dp), contentAlignment = Alignment.TopStart){
                    CoilImage(modifier = Modifier.fillMaxWidth(), drawableId = AppResources.Drawable.drawableUpperI)
                    Column(verticalArrangement = Arrangement.Top,horizontalAlignment = Alignment.CenterHorizontally){
                        Text("We are honored to serve you. If you are satisfied please provide us with more support~",
                            modifier = Modifier.padding(start =10.dp,top =29.dp,end = 10.dp,bottom = 10.dp).align(Alignment.CenterHorizontally),
                            color= Color.White,
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center)
                        // Passing true makes the first four icons use rateIconColored.
                        RateView(true, rateViewState)
                    }
                }
            }
            // Nothing is drawn in the ad slot while adWrapper.value is null.
            if (adWrapper.value != null){
                adWrapper.value?.let {
                    NativeAdsView(nativeAd = it, modifier = Modifier.padding(horizontal = 15.dp).shadow(3.dp).fillMaxWidth())
                }
            }
        }
    }

    @Composable
    private fun FailLayout(modifier: Modifier) {
        Column(
            modifier =  Modifier.padding(top = 0.dp).fillMaxWidth(0.95f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            // Tapping the failure animation calls DataProvider.chooseFastServer() and then
            // finishes this activity. Both run in that order on the same tap.
            Box(modifier = Modifier.fillMaxWidth().clickableNoRipple{
                        DataProvider.chooseFastServer()
                        finish()
                    },
                contentAlignment = Alignment.TopStart){
                // rememberLottieComposition loads the asset asynchronously, so the animation area
                // stays empty until the composition is ready. After that, IterateForever loops it
                // with no end.
                val composition by rememberLottieComposition(LottieCompositionSpec.Asset("anim/connect_fail.json"))
                LottieAnimation(
                    composition = composition,
                    modifier = Modifier.fillMaxWidth(),
                    iterations = LottieConstants.IterateForever,
                    contentScale = ContentScale.FillBounds
                )
            }
            if (adWrapper.value != null){
                adWrapper.value?.let {
                    NativeAdsView(nativeAd = it, modifier = Modifier.padding(horizontal = 15.dp).shadow(3.dp).fillMaxWidth())
                }
            }
        }
    }

    @Composable
    private fun ItemLayout(modifier: Modifier) {
        Box(modifier = modifier, contentAlignment = Alignment.TopStart){
            // The branches are tested in order, and any state other than CONNECTED or
            // CONNECTION_FAILED falls through to DisconnectLayout.
            when {
                VpnProxyManager.currentState == VpnProxyInstance.VPNState.CONNECTED -> {
                    SuccessLayout()
                    // flog sits in the composable body, so it fires on every composition of this
                    // branch, not once per visit. The event is always "Vpn_success_F", with
                    // Respond set to "Connected" here, "Connect" for CONNECTION_FAILED and
                    // "NotConnect" otherwise.
                    flog("Vpn_success_F"){
                        it.param("Respond","Connected")
                    }
                }

                VpnProxyManager.currentState == VpnProxyInstance.VPNState.CONNECTION_FAILED -> {
                    FailLayout(Modifier.align(Alignment.TopCenter))
                    flog("Vpn_success_F"){
                        it.param("Respond","Connect")
                    }
                }
                else -> {
                    DisconnectLayout()
                    flog("Vpn_success_F"){
                        it.param("Respond","NotConnect")
                    }
                }
            }

        }
    }

    @Composable
    private fun ReportIcon() {
        Box(
            modifier = Modifier.padding(top = 13.dp).fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ){

            // The flag and server name are anchored at the top end, 20 dp down and 40 dp in from
            // the right edge.
            Box(
                modifier = Modifier
                    .padding(top = 20.dp, end = 40.dp)
                    .align(Alignment.TopEnd),
                contentAlignment = Alignment.TopStart
            ){
                Row(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .zIndex(9f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ){
                    // The flag image comes from mConnectionEntity.country via getFlagBitmap and is
                    // shown at 26 dp.
                    CoilImage(
                        modifier = Modifier.size(26.dp),
                        drawableId = MainViewModel.mConnectionEntity.country.getFlagBitmap(),
                    )
                    Text(
                        text = MainViewModel.mConnectionEntity.serverName,
                        modifier = Modifier.padding(start = 10.dp)
                    )
                }
            }

            // The same three-way state test picks both images. CONNECTED gives drawableUpperK and
            // drawableUpperL, CONNECTION_FAILED gives drawableUpperG and drawableUpperH, and any
            // other state gives drawableUpperM and drawableUpperN.
            CoilImage(modifier = Modifier.size(160.dp,115.dp),
                drawableId = if (VpnProxyManager.currentState == VpnProxyInstance.VPNState.CONNECTED) AppResources.Drawable.drawableUpperK else if (VpnProxyManager.currentState == VpnProxyInstance.VPNState.CONNECTION_FAILED) AppResources.Drawable.drawableUpperG else AppResources.Drawable.drawableUpperM)
            // Both images align TopStart in the same Box. This one is shifted 30 dp right and
            // declared later, so it is drawn over the 160 x 115 dp image.
            CoilImage(modifier = Modifier
                .padding(top = 0.dp, start = 30.dp)
                .size(137.dp, 146.dp),
                drawableId = if (VpnProxyManager.currentState == VpnProxyInstance.VPNState.CONNECTED) AppResources.Drawable.drawableUpperL else if (VpnProxyManager.currentState == VpnProxyInstance.VPNState.CONNECTION_FAILED) AppResources.Drawable.drawableUpperH else AppResources.Drawable.drawableUpperN)
        }
    }

    @Composable
    private fun SuccessLayout() {
        Column(
            modifier =  Modifier.padding(top = 0.dp).fillMaxWidth(0.95f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            // Opens SpeedActivity without finishing, so back returns to this report.
            Box(modifier = Modifier.fillMaxWidth().clickableNoRipple{
                        startActivity(Intent(this@ReportActivity,SpeedActivity::class.java))
                    },
                contentAlignment = Alignment.TopStart){
                val composition by rememberLottieComposition(LottieCompositionSpec.Asset("anim/speedtest.json"))
                LottieAnimation(
                    composition = composition,
                    modifier = Modifier.fillMaxWidth(),
                    iterations = LottieConstants.IterateForever,
                    contentScale = ContentScale.FillBounds
                )
            }

            if (adWrapper.value != null){
                adWrapper.value?.let {
                    NativeAdsView(nativeAd = it, modifier = Modifier.padding(horizontal = 15.dp).shadow(3.dp).fillMaxWidth())
                }
            }

            // Same rule as the disconnected banner: SPStaticUtils.getBoolean("rate", true) and
            // rateViewState must both be true. Here the text is black and RateView gets false.
            if (SPStaticUtils.getBoolean("rate",true) && rateViewState.value){
                Column(verticalArrangement = Arrangement.Top,horizontalAlignment = Alignment.CenterHorizontally){
                    Text("We are honored to serve you. If you are satisfied please provide us with more support~", modifier = Modifier.padding(start =10.dp,top =29.dp,end = 10.dp,bottom = 10.dp).align(Alignment.CenterHorizontally), color=Color.Black, fontSize = 14.sp, textAlign = TextAlign.Center)
                    // With false the first four icons use rateIconPlain. The fifth is rateIconLast
                    // in both layouts.
                    RateView(false, rateViewState)
                }
            }
        }
    }

    @Composable
    fun ReportPage() {
        // The cast holds because this composable is set as content by ReportActivity. Used
        // elsewhere with a non-Activity context, it would throw ClassCastException.
        val activity = LocalContext.current as Activity

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart){
            CoilImage(modifier = Modifier.fillMaxSize(), drawableId = AppResources.Drawable.drawableUpperC, contentScale = ContentScale.FillBounds)
            // Only this Column scrolls. The background CoilImage is its sibling outside the
            // scroll, so it stays fixed and fills the screen.
            Column(modifier = Modifier.fillMaxWidth().navigationBarsPadding().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally){
                // The back arrow just finishes the activity, the same result as the system back
                // action.
                TopBar(title = "Report") { activity.finish() }
                ReportIcon()
                ItemLayout(Modifier.padding(top = 0.dp))
            }
        }

    }


    override fun hasFocusAfter() {
        super.hasFocusAfter()
        // Calls the base behaviour first, then requests a pooled small ad tagged Nav, passing this
        // activity.
        AdManager.getSmallAdFromPool(AdPlaceTag.Nav, this)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ReportPage is the whole content tree, and no UI state is restored from
        // savedInstanceState.
        setContent {
            ReportPage()
        }
    }
}

/**
 * Draws nothing when rateViewState is false. color picks between rateIconColored (true) and
 * rateIconPlain (false) for the first four icons.
 */
@Composable
fun RateView(color: Boolean = true, rateViewState: MutableState<Boolean>, click: () -> Unit = {}) {
    if (rateViewState.value) {
        val context = LocalContext.current
        val infiniteTransition = rememberInfiniteTransition("")
        // Scale runs linearly from 1.0 to 1.1 over 500 ms and then reverses, so one full pulse
        // takes 1000 ms. For example, 250 ms into the rise the scale is 1.05.
        val size = infiniteTransition.animateFloat(
            1f, 1.1f, label = "", animationSpec = infiniteRepeatable(
                animation = tween(500, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse
            )
        )
        // Declared outside the loop and replaced only when i is 4. Icons 0 to 3 keep scale(1f).
        // Reading size.value for the fifth icon recomposes it on every animation frame.
        var modifier = Modifier.scale(1f)
        Row(verticalAlignment = Alignment.Top) {
            // Five icons with indices 0 to 4. Icon 4 is always rateIconLast, and for example index
            // 2 with color false is rateIconPlain.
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
                                // Only indices 0 to 2 clear the shared state. For indices 3 and 4,
                                // rateViewState stays true, and the prompt is held back only by
                                // the stored flag when the enclosing layout next composes.
                                rateViewState.value = false
                            }
                            // Runs for every index after either branch, so any tap keeps the
                            // prompt off in later compositions, including later launches, since
                            // SPStaticUtils persists the value.
                            SPStaticUtils.put("rate", false)
                            // click defaults to a no-op, and neither caller in this file passes
                            // one.
                            click()
                        }
                        .then(modifier),
                    if (i < 4) if (color) Drawable.rateIconColored else Drawable.rateIconPlain else Drawable.rateIconLast
                )
            }
        }
    }
}

/**
 * A header row with a back icon and a centred title; block runs when the icon is tapped.
 */
@Composable
fun TopBar(title: String, block: () -> Unit) {
    // statusBarsPadding pushes the row below the status bar, so the icon and title are not drawn
    // under it.
    Box(Modifier
        .fillMaxWidth()
        .statusBarsPadding()) {
        // The 25 dp back icon sits 20 dp from the start edge with ContentScale.Inside, so the
        // drawable is never scaled up past its own size.
        CoilImage(
            Modifier
                .padding(start = 20.dp)
                .size(25.dp)
                .align(Alignment.CenterStart)
                .clickableNoRipple { block() }, Drawable.backIcon, contentScale = ContentScale.Inside)
        // The title is centred on the full width, independent of the icon, so it stays centred
        // whatever the icon's size.
        Text(
            title,
            modifier = Modifier.align(Alignment.Center),
            fontSize = 18.sp
        )
    }
}
