/*
 * Runs the home screen of a VPN client. A Compose page draws a Lottie animation and tip text for
 * the current connection state. A tap area starts a link or opens the disconnect dialog, and a
 * panel links to the server list and IP check once a finished attempt has set a stored flag.
 * onCreate builds the UI and initialises the VPN core through MainViewModel. It then listens to
 * the chosen-server LiveData, a default-node flag flow and VpnProxyManager's state flow. Every
 * finished connection attempt, successful or failed, is logged and uploaded, then goes through
 * jumpNext, which stores the flag and requests a full-screen ad before ReportActivity opens.
 */
package com.example.flashboy.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.viewModels
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.blankj.utilcode.util.SPStaticUtils
import com.example.flashboy.AppResources
import com.example.flashboy.Const
import com.example.flashboy.extend.clickableNoRipple
import com.example.flashboy.extend.getFlagBitmap
import com.example.flashboy.extend.showToast
import com.example.flashboy.flashAd.AdManager
import com.example.flashboy.flashAd.base.AdPlaceTag
import com.example.flashboy.flog
import com.example.flashboy.provider.DataProvider
import com.example.flashboy.ui.WebActivity
import com.example.flashboy.ui.base.BaseActivity
import com.example.flashboy.ui.dialogs.AttentionDialog
import com.example.flashboy.ui.dialogs.DropLinkDialog
import com.example.flashboy.ui.ipcheck.IpCheckActivity
import com.example.flashboy.ui.main.logic.MainViewModel
import com.example.flashboy.ui.main.logic.VpnState
import com.example.flashboy.ui.report.ReportActivity
import com.example.flashboy.ui.vpslist.VpsActivity
import com.example.flashboy.ui.widgets.CoilImage
import com.example.flashboy.ui.widgets.NativeAdsView
import com.module.opencore.mycore.VpnProxyInstance
import com.module.opencore.mycore.VpnProxyManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : BaseActivity() {

    val mainViewModel: MainViewModel by viewModels()
    /**
     * Compose state mirroring the persisted "hasConnected" preference, so changing it recomposes
     * MainPage and shows or hides the server and IP panel; hasFocusAfter reloads it from
     * preferences.
     */
    private var hasConnected: MutableState<Boolean> = mutableStateOf(false)

    /**
     * The flag is written before the ad request, so the panel appears on the next focus whatever
     * happens afterwards. ReportActivity is started inside AdManager's callback for the Int place
     * rather than directly.
     */
    fun jumpNext() {
        SPStaticUtils.put("hasConnected", true)
        AdManager.getFullAdFromPool(this, AdPlaceTag.Int) {
            startActivity(
                Intent(this, ReportActivity::class.java)
            )
        }
    }

    @Composable
    fun HomeItem(icon: Any, text: String, modifier: Modifier, onClick: () -> Unit = {}) {
        // While VpnProxyManager reports a link in progress, a tap only shows a toast and onClick
        // is skipped, so neither the server list nor the IP check can open mid-connection.
        Box(
            modifier = modifier.clickableNoRipple(onClick = {
                if (VpnProxyManager.isConnecting()) showToast("Getting VPN services for you，Please wait .") else onClick()
            }),
            contentAlignment = Alignment.TopStart,
        ) {
            Row(
                modifier = Modifier
                    .height(44.dp)
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp, top = 0.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // icon is typed Any because callers pass either a flag bitmap or a drawable
                // resource; it is handed to CoilImage unchanged.
                CoilImage(
                    modifier = Modifier
                        .padding(end = 18.dp, start = 0.dp)
                        .size(40.dp), icon
                )
                Text(text = text, fontSize = 16.sp)
                // The weighted spacer takes all leftover row width, pinning the arrow to the end
                // whatever the label length.
                Spacer(Modifier.weight(1f))
                CoilImage(modifier = Modifier.size(48.dp, 42.dp), AppResources.Drawable.homeItemArrow)
            }
        }
    }

    @Composable
    fun MainPage(mainViewModel: MainViewModel) {
        val activity = (LocalContext.current as Activity)
        Box(modifier = Modifier.fillMaxSize()) {
            // Starts as the not-connected animation so the else branch still has something to
            // play. Each listed state then swaps in its own asset and returns its tip text; for
            // example, CONNECTING plays connecting.json with the two-line loading tip.
            var composition =
                rememberLottieComposition(LottieCompositionSpec.Asset("anim/connect_not.json"))
            val tips: String = when (mainViewModel.mainPageViewState.vpnState) {
                VpnState.CONNECT_NOT -> {
                    composition =
                        rememberLottieComposition(LottieCompositionSpec.Asset("anim/connect_not.json"))
                    ""
                }

                VpnState.CONNECT -> {
                    composition =
                        rememberLottieComposition(LottieCompositionSpec.Asset("anim/connected.json"))
                    "Connected"
                }

                VpnState.CONNECTING -> {
                    composition =
                        rememberLottieComposition(LottieCompositionSpec.Asset("anim/connecting.json"))
                    "Connection\nloading..."
                }

                // A failed attempt looks the same as never having connected: same asset and an
                // empty tip.
                VpnState.CONNECT_FAIL -> {
                    composition =
                        rememberLottieComposition(LottieCompositionSpec.Asset("anim/connect_not.json"))
                    ""
                }

                else -> ""
            }
            LottieAnimation(
                composition = composition.value,
                modifier = Modifier.fillMaxSize(),
                iterations = LottieConstants.IterateForever,
                contentScale = ContentScale.FillBounds
            )
            Column(
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.statusBarsPadding())
                MainPageTopBar()
            }
            // The tap target depends on the connection. Connected gives a 100dp square left of
            // centre, lifted 220dp; otherwise it is a full-width band 350dp high, so most of the
            // upper screen starts a link.
            val clickModifier =
                if (VpnProxyManager.isConnected()) Modifier
                    .padding(start = 50.dp, bottom = 220.dp)
                    .size(100.dp)
                    .align(Alignment.CenterStart)
                else Modifier
                    .padding(bottom = 210.dp)
                    .fillMaxWidth()
                    .height(350.dp)
                    .align(Alignment.CenterEnd)

            // The Box has no content; its modifier alone gives the hit area. Taps while connecting
            // are ignored, and a connected tap sets the view-model flag that DropLinkDialog below
            // reads.
            Box(modifier = clickModifier.clickableNoRipple(onClick = {
                if (VpnProxyManager.isConnecting()) return@clickableNoRipple
                if (VpnProxyManager.isConnected()) {
                    mainViewModel.dropLinkDialogViewState.value = true
                } else {
                    mainViewModel.startLink(activity)
                }
            })
            ) {
            }
            Text(
                text = tips,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 22.dp),
                color = Color.Black,
                fontSize = 23.sp,
            )
            // Drawn only after hasFocusAfter has loaded a true "hasConnected", i.e. after jumpNext
            // ran at least once on this install.
            if (hasConnected.value) Box(
                modifier = Modifier
                    .fillMaxWidth(0.89f)
                    .padding(top = 260.dp)
                    .align(Alignment.Center)
                    .padding(bottom = 13.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Image(
                    painter = painterResource(AppResources.Drawable.homeItemsBackground),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(124.dp),
                    verticalArrangement = Arrangement.SpaceAround,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // When connected, shows the chosen server's flag and short name, each falling
                    // back to the smart-connection flag or label if its value is null; when not
                    // connected, always the smart-connection entry.
                    HomeItem(
                        icon = if (VpnProxyManager.isConnected()) DataProvider.chooseServerViewState.value?.abbr?.getFlagBitmap()
                            ?: AppResources.Drawable.smartConnectionFlag else AppResources.Drawable.smartConnectionFlag,
                        if (VpnProxyManager.isConnected()) DataProvider.chooseServerViewState.value?.serverSName
                            ?: "Smart Connection" else "Smart Connection",
                        modifier = Modifier.padding(),
                        onClick = {
                            activity.startActivity(Intent(activity, VpsActivity::class.java))
                        })
                    HomeItem(
                        AppResources.Drawable.checkIpIcon,
                        "Check IP",
                        modifier = Modifier.padding(),
                        onClick = {
                            activity.startActivity(
                                Intent(
                                    activity,
                                    IpCheckActivity::class.java
                                )
                            )
                        })
                }
            }
            // The guider animation sits below the centre only while connected, over the same area
            // where the small tap target is not.
            if (VpnProxyManager.isConnected()) {
                LottieAnimation(
                    composition = rememberLottieComposition(LottieCompositionSpec.Asset("anim/guider.json")).value,
                    modifier = Modifier
                        .padding(top = 280.dp)
                        .align(Alignment.Center),
                    iterations = LottieConstants.IterateForever,
                    contentScale = ContentScale.FillBounds
                )
            }
        }
        // Composed in MainPage after the Box so it draws above the page; whenever the dialog calls
        // onShowInter, the same jumpNext path runs as after a connection attempt.
        DropLinkDialog(mainViewModel, onShowInter = {
            jumpNext()
        })
    }

    /**
     * Reloads the panel flag, asks AdManager for a small ad for the Nav place, then after 500 ms
     * logs the state mapped to Connected, Connecting or Connect. CONNECT_NOT and CONNECT_FAIL both
     * report Connect.
     */
    override fun hasFocusAfter() {
        super.hasFocusAfter()

        hasConnected.value = SPStaticUtils.getBoolean("hasConnected", false)
        AdManager.getSmallAdFromPool(AdPlaceTag.Nav, this)
        lifecycleScope.launch {
            delay(500)
            withContext(Dispatchers.Main) {
                flog("One_page_S") {
                    it.param(
                        "Respond",
                        when (mainViewModel.mainPageViewState.vpnState) {
                            VpnState.CONNECT -> "Connected"
                            VpnState.CONNECTING -> "Connecting"
                            else -> "Connect"
                        }
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // An enabled BackHandler with an empty body consumes every back press, so back never
            // leaves this screen.
            BackHandler(true) {
            }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .navigationBarsPadding(), contentAlignment = Alignment.TopStart
            ) {
                MainPage(mainViewModel)
                // No native ad view is composed while adWrapper holds null.
                adWrapper.value?.let {
                    NativeAdsView(
                        false, it, modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 32.dp)
                            .padding(horizontal = 20.dp)
                            .shadow(3.dp)
                            .fillMaxWidth()
                    )
                }
                // Only the "privacy policy." span carries the URL tag, so the click handler finds
                // an annotation only when the tapped offset lies inside it. A tap on "you agree"
                // yields an empty list and does nothing; a hit opens WebActivity without extras.
                val annotatedString = buildAnnotatedString {
                    withStyle(
                        style = SpanStyle(
                            fontSize = 12.sp, color = Color(0xFFD7C6A4)
                        )
                    ) {
                        append("By using this app, you agree the ")
                    }
                    pushStringAnnotation(tag = "URL", annotation = "")
                    withStyle(
                        style = SpanStyle(
                            fontSize = 12.sp, color = Color(0xFFD7C6A4), textDecoration = TextDecoration.Underline
                        )
                    ) {
                        append("privacy policy.")
                    }
                    pop()
                }
                ClickableText(text = annotatedString,
                    modifier = Modifier
                        .padding(bottom = 10.dp)
                        .align(Alignment.BottomCenter), onClick = { offset ->
                        annotatedString
                            .getStringAnnotations(tag = "URL", start = offset, end = offset)
                            .firstOrNull()
                            ?.let { stringAnnotation ->
                                startActivity(Intent(this@MainActivity,WebActivity::class.java))
                            }
                    })
                // AttentionDialog is shown if the looked-up IP's country code equals cn ignoring
                // case, or else if the product language is zh; both branches compose the same
                // dialog.
                val ipBean = DataProvider.ipBean
                if (ipBean != null && ipBean.countryCode.equals("cn", true)) {
                    AttentionDialog()
                } else if (Const.Network.productLanguage == "zh") {
                    AttentionDialog()
                }

            }
        }
        // Runs after the UI is set and before any observer below can call startLink.
        mainViewModel.initVpnCore(this)


        // Each server selection updates the view model's connection entity. When
        // MainViewModel.isAutoConnectLink is set, the current link is dropped and a new one is
        // started 300 ms later, so switching servers reconnects.
        DataProvider.chooseServer.observe(this@MainActivity) {
            mainViewModel.changeConnectionEntity(it!!)
            if (MainViewModel.isAutoConnectLink) {
                lifecycleScope.launch {
                    mainViewModel.dropLink()
                    delay(300)
                    mainViewModel.startLink(this@MainActivity)
                }
            }
        }
        // defaultNodeFlow has a settable value, so collecting also receives the current one: a
        // true set before this point starts a link too. Writing false right after startLink makes
        // each true trigger only one link.
        lifecycleScope.launch {
            DataProvider.defaultNodeFlow.collect {
                if (it) {
                    mainViewModel.startLink(this@MainActivity)
                    DataProvider.defaultNodeFlow.value = false

                }
            }

        }

        lifecycleScope.launch {
            // the value current when collecting starts is an earlier connection's: only changes count
            VpnProxyManager.stateFlow.drop(1).collect {
                // CONNECTED and CONNECTION_FAILED differ only in the event name. Both log the
                // server name and host, upload the connect info and call jumpNext, so the report
                // screen follows either outcome. CONNECTING only logs an event, and other states
                // are ignored.
                when (it) {
                    VpnProxyInstance.VPNState.CONNECTED -> {
                        flog("Vpn_status_success_I") {
                            it.param(
                                "Respond_name",
                                MainViewModel.mConnectionEntity.serverName,
                            )
                            it.param(
                                "Respond_ip",
                                MainViewModel.mConnectionEntity.hostAddress,
                            )
                        }

                        mainViewModel.uploadConnectInfo()
                        jumpNext()

                    }

                    VpnProxyInstance.VPNState.CONNECTION_FAILED -> {
                        flog("Vpn_status_failure_O") {
                            it.param(
                                "Respond_name",
                                MainViewModel.mConnectionEntity.serverName,
                            )
                            it.param(
                                "Respond_ip",
                                MainViewModel.mConnectionEntity.hostAddress,
                            )
                        }

                        mainViewModel.uploadConnectInfo()
                        jumpNext()

                    }

                    VpnProxyInstance.VPNState.CONNECTING -> {
                        flog("Vpn_status_U") {}
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Leaving the screen mid-connection cancels the attempt through dropLink; an established
     * connection is left running.
     */
    override fun onStop() {
        super.onStop()
        if (VpnProxyManager.isConnecting()) mainViewModel.dropLink()
    }
}
