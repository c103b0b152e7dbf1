/*
 * Composes the server list screen and its two confirm dialogs from VpsViewModel state. Taps only
 * set view-model state: a row stores the target server and the switch text and raises
 * switchNodeDialogViewState, and Refresh raises refreshDialogViewState. The dialogs then call
 * switchNode or refresh. The fastest entry and a confirmed switch finish the screen at once, while
 * a refresh keeps it open with a spinner.
 */
package com.example.flashboy.ui.vpslist

import android.os.Bundle
import androidx.activity.viewModels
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.flashboy.AppResources
import com.example.flashboy.extend.clickableNoRipple
import com.example.flashboy.extend.getFlagBitmap
import com.example.flashboy.flashAd.AdManager
import com.example.flashboy.flashAd.base.AdPlaceTag
import com.example.flashboy.network.bean.Server
import com.example.flashboy.provider.DataProvider
import com.example.flashboy.ui.base.BaseActivity
import com.example.flashboy.ui.dialogs.ConfirmDialog
import com.example.flashboy.ui.report.TopBar
import com.example.flashboy.ui.vpslist.logic.VpsViewModel
import com.example.flashboy.ui.widgets.CoilImage

/**
 * The server list: a fastest-server entry, then every server of DataProvider.vpsList with its
 * flag and name, the selected one marked. Picking a server asks through the switch dialog; the
 * bottom view asks before refreshing the list.
 */
class VpsActivity : BaseActivity() {

    /**
     * viewModels() scopes the view model to this activity, so the dialog and refresh states
     * survive a configuration change.
     */
    private val vpsViewModel: VpsViewModel by viewModels()

    @Composable
    private fun VpsPage() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .navigationBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The arrow goes through onBackPressed, so it shows the same ad as the system back
            // when serverlistback is on.
            TopBar("Servers") {
                onBackPressed()
            }
            // Read here, so the recomposition that ends a refresh hands the new list to the rows.
            val vpsList = DataProvider.vpsList
            // weight(1f) gives the list all the height left after the top bar and the optional
            // Refresh button; the Box centres the spinner over the list.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    item {
                        // The fastest entry is never shown as selected, because its selected flag
                        // is the constant false.
                        ServerItem(AppResources.Drawable.smartConnectionFlag, "Fastest Server", false) {
                            vpsViewModel.chooseFastNode()
                            finish()
                        }
                    }
                    // Rows are keyed by position, not by server, so after a refresh a row reuses
                    // its remembered flag only while its abbr stays the same.
                    items(vpsList) { server ->
                        val flag = remember(server.abbr) { server.abbr.getFlagBitmap() }
                        // isSelect is Compose state, so reading .value here recomposes this row
                        // whenever the server's isSelect changes.
                        ServerItem(flag, server.serverSName, server.isSelect.value) {
                            askSwitch(server)
                        }
                    }
                }
                // While isRefreshing is true the spinner sits over the list and the Refresh button
                // is disabled, so a second refresh cannot start from here.
                if (vpsViewModel.isRefreshing.value) {
                    CircularProgressIndicator()
                }
            }
            if (vpsViewModel.bottomViewState.value) {
                Text(
                    text = "Refresh",
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth()
                        .background(Color(0xFFFD5932), RoundedCornerShape(24.dp))
                        .clickableNoRipple(enabled = !vpsViewModel.isRefreshing.value) {
                            vpsViewModel.refreshDialogViewState.value = true
                        }
                        .padding(vertical = 12.dp),
                    color = Color.White,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }

    /**
     * One row: flag, name, and a check mark when selected. Tapping anywhere in it calls block.
     */
    @Composable
    private fun ServerItem(flag: Any, name: String, selected: Boolean, block: () -> Unit) {
        // Modifier order: the outer padding spaces the rows apart, the background and click area
        // cover the 60 dp card, and the inner padding only insets the content.
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 6.dp)
                .fillMaxWidth()
                .height(60.dp)
                .background(Color(0xffEEEEEE), RoundedCornerShape(16.dp))
                .clickableNoRipple { block() }
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CoilImage(modifier = Modifier.size(32.dp), drawableId = flag)
            Text(
                text = name,
                modifier = Modifier.padding(start = 12.dp),
                color = Color.Black,
                fontSize = 16.sp
            )
            // The spacer takes the free width, pushing the check mark to the right edge.
            Spacer(modifier = Modifier.weight(1f))
            if (selected) {
                Icon(
                    imageVector = Icons.Filled.CheckCircle,
                    contentDescription = null,
                    tint = Color(0xFFFD5932)
                )
            }
        }
    }

    /**
     * Stores the server and the from/to text in the view model, then opens the switch dialog.
     */
    private fun askSwitch(server: Server) {
        // The from label is read before the new server is stored, so it names the current choice;
        // with none chosen, the text reads Switch from Smart Connection to the tapped server.
        val from = DataProvider.chooseServerViewState.value?.serverSName ?: "Smart Connection"
        vpsViewModel.setToSwitchNode(server)
        vpsViewModel.setSwitchContent(buildAnnotatedString {
            append("Switch from ")
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(from) }
            append(" to ")
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(server.serverSName) }
            append("?")
        })
        // The dialog state is set last, after the text, because onCreate calls
        // getSwitchContent()!! as soon as this state is true.
        vpsViewModel.switchNodeDialogViewState.value = true
    }

    /**
     * With serverlistback set by the config, leaving the list goes through a full-screen ad and
     * the screen closes from its callback.
     */
    override fun onBackPressed() {
        if (DataProvider.serverlistback) {
            AdManager.getFullAdFromPool(this, AdPlaceTag.Int) {
                finish()
            }
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            VpsPage()
            // The guard stops getSwitchContent()!! from running while the dialog is closed and the
            // content may still be null.
            if (vpsViewModel.switchNodeDialogViewState.value) {
                ConfirmDialog(vpsViewModel.switchNodeDialogViewState, vpsViewModel.getSwitchContent()!!) {
                    vpsViewModel.switchNode()
                    finish()
                }
            }
            // The refresh dialog needs no guard, because ConfirmDialog returns at once while its
            // state is false.
            ConfirmDialog(
                vpsViewModel.refreshDialogViewState,
                AnnotatedString("Refreshing the server list disconnects the current connection. Refresh now?")
            ) {
                // Unlike a switch, a confirmed refresh does not finish the screen, so the list and
                // spinner stay up until it completes.
                vpsViewModel.refresh()
            }
        }
    }
}
