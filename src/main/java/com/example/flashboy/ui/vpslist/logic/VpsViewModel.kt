/*
 * Drives a server-list screen: it holds Compose state for refreshing, dialogs and the bottom view,
 * and it changes which entry in the shared DataProvider.vpsList is selected. Call setToSwitchNode
 * before switchNode, and setSwitchContent before getSwitchContent, because both read fields that
 * start unset.
 */
package com.example.flashboy.ui.vpslist.logic

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.viewModelScope
import com.example.flashboy.network.bean.Server
import com.example.flashboy.provider.DataProvider
import com.example.flashboy.ui.base.BaseViewModel
import com.example.flashboy.ui.main.logic.MainViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VpsViewModel: BaseViewModel() {

    var isRefreshing = mutableStateOf(false)
        private set

    private var switchContent: AnnotatedString? = null

    /**
     * Read by switchNode; because it is lateinit, calling switchNode before setToSwitchNode
     * throws.
     */
    private lateinit var toSwitchNode: Server

    val switchNodeDialogViewState = mutableStateOf(false)

    val refreshDialogViewState = mutableStateOf(false)

    val bottomViewState = mutableStateOf(true)

    fun chooseFastNode() {
        // With no servers there is nothing to select, so defaultNodeFlow is set to true and the
        // method stops.
        if (DataProvider.vpsList.isEmpty()) {
            DataProvider.defaultNodeFlow.value = true
            return
        }
        // Deselect the currently selected node and select the first one in the list
        DataProvider.vpsList.firstOrNull {
            it.isSelect.value
        }?.isSelect?.value = false
        // first() cannot throw here, since an empty list already returned above.
        DataProvider.vpsList.first().isSelect.value = true
        MainViewModel.isAutoConnectLink = true
        DataProvider.chooseFastServer()
    }

    /**
     * Needs an earlier setSwitchContent call; while switchContent is still null, the !! throws
     * despite the nullable return type.
     */
    fun getSwitchContent(): AnnotatedString? = switchContent!!

    fun refresh(){
        isRefreshing.value = true
        MainViewModel.vpnInstance.linkDrop()
        // isRefreshing stays true through the 500 ms delay and the reload, so the indicator shows
        // until defaultVpnServers returns.
        viewModelScope.launch {
            delay(500)
            DataProvider.defaultVpnServers()
            isRefreshing.value = false
        }
    }

    fun setSwitchContent(fromTo: AnnotatedString) {
        switchContent = fromTo
    }

    fun setToSwitchNode(server: Server) {
        toSwitchNode = server
    }

    fun switchNode(){
        MainViewModel.isAutoConnectLink = true
        // Compares by identity, so only the entry that is the same object as toSwitchNode ends up
        // selected, or none if it is not in the list.
        DataProvider.vpsList.forEach { it.isSelect.value = it === toSwitchNode }
        DataProvider.chooseServerViewState.value = toSwitchNode
        DataProvider.chooseServer.postValue(toSwitchNode)
    }

}
