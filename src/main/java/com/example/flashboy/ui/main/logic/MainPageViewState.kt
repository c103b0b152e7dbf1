/*
 * Wraps the current VpnState as the main page's view state.
 */
package com.example.flashboy.ui.main.logic

data class MainPageViewState(val vpnState: VpnState)
