/*
 * Builds a Compose settings screen with a column of tappable rows that rate, share, open a web
 * page, show an about overlay or start an email intent. Three MutableState flags held by the
 * activity decide what is drawn. setContent composes the page, the about overlay and the rate
 * dialog side by side, and each one reads its flag. Flipping a flag from a click handler or from
 * onBackPressed recomposes the matching layer, so no screen is torn down or rebuilt by hand.
 */
package com.example.flashboy.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.flashboy.AppResources
import com.example.flashboy.Const
import com.example.flashboy.extend.clickableNoRipple
import com.example.flashboy.extend.getString
import com.example.flashboy.extend.toShareMyApp
import com.example.flashboy.ui.base.BaseActivity
import com.example.flashboy.ui.report.RateView
import com.example.flashboy.ui.report.TopBar
import com.example.flashboy.ui.widgets.CoilImage

class SettingActivity : BaseActivity() {
    /**
     * Read by AboutUsPage and onBackPressed. While true, the overlay covers the page and back
     * closes it instead of leaving the activity.
     */
    private val showAboutViewState: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Set by the Rate row and cleared by the close icon or by RateView's callback. RateDialog
     * composes nothing while this is false.
     */
    private val showRateDialogViewState: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Shared with RateView. RateDialog writes true here whenever it composes with the dialog
     * shown.
     */
    private val rateViewState: MutableState<Boolean> = mutableStateOf(true)

    //设置
    @Composable
    private fun SettingPage() {
        // The cast relies on the composition's context being an Activity, which holds because
        // setContent is called from this activity. Any other host context would throw
        // ClassCastException.
        val activity = LocalContext.current as Activity
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The lambda given to TopBar finishes the activity; it does not touch any overlay
            // flag.
            TopBar("Settings") {
                activity.finish()
            }
            SettingItem(AppResources.Drawable.drawableRate, "Rate") {
                // Only sets the flag. RateDialog, composed next to this page in onCreate, picks up
                // the change on recomposition.
                showRateDialogViewState.value = true
            }
            SettingItem(AppResources.Drawable.drawableShare, "Share") {
                // Extension called with this activity as receiver.
                toShareMyApp()
            }
            SettingItem(AppResources.Drawable.drawablePrivacy, "Privacy Policy") {
                startActivity(Intent(this@SettingActivity, WebActivity::class.java))
            }
            SettingItem(AppResources.Drawable.drawableAboutUs, "About Us") {
                showAboutViewState.value = true
            }
            SettingItem(AppResources.Drawable.drawablePrivacy, "Feedback") {
                // If no app handles the mailto intent, startActivity throws and the empty catch
                // swallows it, so the tap has no visible effect.
                try { //跳转邮箱
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.data = Uri.parse("mailto:") //为了过滤只有邮箱的app，如不写会弹出分享框
                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
                    startActivity(intent)
                } catch (e: Exception) {
                }
            }
            // A weighted child makes the column take the full available height, and the spacer
            // absorbs what is left, so the logo sits at the bottom.
            Spacer(modifier = Modifier.weight(1f))
            Image(painter = painterResource(id = AppResources.Drawable.drawableLogo), null)
        }
    }

    @Composable
    private fun SettingItem(icon: Int, content: String, block: () -> Unit) {

        // Each row is 90% of the width and 64dp tall, with 16dp above it. The whole rounded box is
        // the tap target, and tapping it runs block.
        Box(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(0.9f)
                .height(64.dp)
                .background(
                    Color(0xffEEEEEE), RoundedCornerShape(16.dp)
                )
                .clickableNoRipple { block() }
        ) {
            // Icon and label start 10dp in from the left, and the label is centred vertically
            // against the 45dp icon.
            Row(
                verticalAlignment = Alignment.Top,
                modifier = Modifier
                    .padding(start = 10.dp)
                    .align(Alignment.CenterStart)
            ) {
                Image(painter = painterResource(id = icon), null, modifier = Modifier.size(45.dp))
                Text(
                    text = content,
                    modifier = Modifier
                        .padding(start = 10.dp)
                        .align(Alignment.CenterVertically),
                    color = Color.Black,
                    fontSize = 18.sp
                )
            }
            // The chevron is pinned to the right edge, 20dp in, independently of the Row.
            CoilImage(
                modifier = Modifier
                    .padding(end = 20.dp)
                    .align(Alignment.CenterEnd)
                    .size(19.dp, 14.dp), drawableId = AppResources.Drawable.drawableChevron
            )
        }
    }

    //关于我们
    @Composable
    private fun AboutUsPage(visible: Boolean) {
        // When false nothing is composed, so the overlay and its click blocking disappear
        // entirely.
        if (visible) {
            // The empty click handler consumes taps on this full-screen box, so the setting rows
            // drawn underneath do not react while the overlay is visible.
            Box(modifier = Modifier
                .fillMaxSize()
                .clickableNoRipple { }) {
                CoilImage(
                    modifier = Modifier.fillMaxSize(),
                    drawableId = AppResources.Drawable.drawableAboutBackground
                )
                // Clearing the flag hides only the overlay; the activity stays open.
                TopBar("About Us") {
                    showAboutViewState.value = false
                }
                //内容
                Column(modifier = Modifier
                    .align(Alignment.Center)
                    .padding(bottom = 30.dp)) {
                    CoilImage(
                        modifier = Modifier.size(120.dp),
                        drawableId = AppResources.Drawable.drawableAboutIcon
                    )
                    // Span styles set their own sizes and colours, so the Text's 22sp applies only
                    // where a span does not override it. Here that gives two 22sp accent dashes
                    // around a 16sp black title.
                    Text(text = buildAnnotatedString {
                        withStyle(style = SpanStyle(fontSize = 22.sp, color = Color(0xFFFD5932))) {
                            append("-")
                        }
                        withStyle(style = SpanStyle(fontSize = 16.sp, color = Color.Black)) {
                            append(getString(AppResources.String.stringAboutTitle))
                        }
                        withStyle(style = SpanStyle(fontSize = 22.sp, color = Color(0xFFFD5932))) {
                            append("-")
                        }
                    },
                        modifier = Modifier.padding(top = 26.dp),
                        fontSize = 22.sp)
                }
                //底部
                Column(modifier = Modifier
                    .padding(bottom = 30.dp)
                    .navigationBarsPadding()
                    .align(Alignment.BottomCenter),
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    // The version shown comes from Const.Network.versionName, not from the package
                    // info.
                    Text(text = buildAnnotatedString {
                        withStyle(style = SpanStyle(fontSize = 16.sp, color = Color(0xFF666666))) {
                            append("Current Version : ")
                        }
                        withStyle(style = SpanStyle(fontSize = 16.sp, color = Color(0xFFFF3737))) {
                            append(Const.Network.versionName)
                        }
                    })

                    Text(text = "Website: sample-site.example",
                        color = Color(0xFF666666),
                        fontSize = 16.sp)

                }
            }
        }
    }

    @Preview
    @Composable
    fun RateDialog() {
        // While the flag is true, every composition of this function writes true to rateViewState
        // before building the dialog, so each opening starts RateView from that state.
        if (showRateDialogViewState.value) {
            //每次进入重置初始状态
            rateViewState.value = true
            val activity = LocalContext.current as Activity
            // The empty onDismissRequest means a back press or an outside tap leaves the dialog
            // open. Only the close icon or RateView's callback clears the flag.
            Dialog(onDismissRequest = {}) {
                //背景
                Box(modifier = Modifier) {
                    // The background is anchored to the bottom centre. The close icon and the
                    // content are placed over it using fixed top paddings of 62dp and 100dp.
                    CoilImage(
                        modifier = Modifier.align(Alignment.BottomCenter),
                        drawableId = AppResources.Drawable.drawableRateBackground
                    )
                    //关闭图标
                    CoilImage(
                        modifier = Modifier
                            .padding(top = 62.dp, end = 15.dp)
                            .size(28.dp)
                            .align(Alignment.TopEnd)
                            .clickableNoRipple {
                                showRateDialogViewState.value = false
                            }, drawableId = AppResources.Drawable.drawableClose
                    )
                    //内容
                    Column(
                        modifier = Modifier
                            .padding(top = 100.dp)
                            .align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        //提示
                        Text(text = getString(AppResources.String.stringRatePrompt),
                            modifier = Modifier.padding(
                                start = 25.dp, top = 20.dp, end = 25.dp, bottom = 20.dp
                            ), color = Color(0xFF333333), fontSize = 14.sp, textAlign = TextAlign.Center)
                        //评价内容
                        RateView(false, rateViewState) {
                            // RateView decides when this callback fires; here it only hides the
                            // dialog.
                            showRateDialogViewState.value = false
                        }
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // Only the about overlay is checked here. While the rate dialog is open, back goes to the
        // dialog's own window and its empty dismiss handler.
        if (showAboutViewState.value) {
            showAboutViewState.value = false
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Call order sets stacking: later composables in the root draw above earlier ones, so the
        // about overlay covers the page. The Dialog opens in a separate window regardless of
        // order.
        setContent {
            SettingPage()
            AboutUsPage(showAboutViewState.value)
            RateDialog()
        }
    }
}
