/*
 * Two dialogs built on one pattern. ConfirmDialog draws a white card with a message and Cancel and
 * confirm buttons whenever its MutableState is true, and it closes by writing false to that same
 * state. DropLinkDialog binds it to the main view model's disconnect state and text. The caller
 * owns the state, so opening a dialog means setting that state to true, and recomposition does the
 * rest.
 */
package com.example.flashboy.ui.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.flashboy.extend.clickableNoRipple
import com.example.flashboy.ui.main.logic.MainViewModel

/**
 * Asks before disconnecting, while dropLinkDialogViewState is true. Disconnect drops the link,
 * closes the dialog and then calls onShowInter; cancel, back or a tap outside only closes it.
 */
@Composable
fun DropLinkDialog(mainViewModel: MainViewModel, onShowInter: () -> Unit) {
    // dropLink runs before onShowInter, and ConfirmDialog has already set the state to false, so
    // the interstitial starts over a closed dialog.
    ConfirmDialog(mainViewModel.dropLinkDialogViewState, AnnotatedString("Are you sure you want to disconnect?"), "Disconnect") {
        mainViewModel.dropLink()
        onShowInter()
    }
}

/**
 * A confirm dialog shown while state is true. Cancel, back or a tap outside only closes it;
 * confirm closes it and then calls onConfirm.
 */
@Composable
fun ConfirmDialog(state: MutableState<Boolean>, text: AnnotatedString, confirm: String = "Confirm", onConfirm: () -> Unit) {
    // Returning before Dialog removes its window once the state turns false. Reading state.value
    // here subscribes this composable, so a write from any button recomposes it.
    if (!state.value) return
    Dialog(onDismissRequest = { state.value = false }) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = text,
                modifier = Modifier.padding(bottom = 20.dp),
                color = Color(0xFF333333),
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // weight(1f) on both buttons splits what is left of the row after the 12 dp gap
                // equally; a 280 dp row, for example, gives each button 134 dp.
                Text(
                    text = "Cancel",
                    modifier = Modifier
                        .weight(1f)
                        .background(Color(0xffEEEEEE), RoundedCornerShape(22.dp))
                        .clickableNoRipple { state.value = false }
                        .padding(vertical = 10.dp),
                    color = Color(0xFF666666),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = confirm,
                    modifier = Modifier
                        .weight(1f)
                        .background(Color(0xFFFD5932), RoundedCornerShape(22.dp))
                        .clickableNoRipple {
                            // The state is cleared first, so onConfirm may set the same state to
                            // true again to reopen the dialog; in the reverse order the dialog
                            // would close right after.
                            state.value = false
                            onConfirm()
                        }
                        .padding(vertical = 10.dp),
                    color = Color.White,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
