/*
 * Drives a VPN connect screen. It turns a chosen server into a connection entity, builds UDP and
 * TCP connection candidates from it, starts the VPN core, and copies the core's state flow into
 * Compose state for the UI. The companion fields are shared by every instance: the core instance,
 * the current entity and the flags. initVpnCore must run before startLink or dropLink, because
 * both use the lateinit vpnInstance. Once connected, a timer job drops the link after
 * DataProvider.maxconnect, and uploadConnectInfo reports per-port results at most once per
 * startLink.
 */
package com.example.flashboy.ui.main.logic

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import android.net.VpnService
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.example.flashboy.AppResources
import com.example.flashboy.Const
import com.example.flashboy.network.ServiceCreator
import com.example.flashboy.network.bean.Server
import com.example.flashboy.provider.ContextProvider
import com.example.flashboy.provider.DataProvider
import com.example.flashboy.ui.base.BaseViewModel
import com.example.flashboy.ui.splash.SplashActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.module.opencore.mycore.VpnBlackPake
import com.module.opencore.mycore.VpnNotifyFactory
import com.module.opencore.mycore.VpnProxyInstance
import com.module.opencore.mycore.VpnProxyManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainViewModel :
    BaseViewModel() {
    companion object {
        const val TAG = "MainViewModel"

        /**
         * Assigned only in initVpnCore; reading it before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var vpnInstance: VpnProxyInstance
        /**
         * Set true when changeConnectionEntity replaces the default entity; nothing in this class
         * sets it back to false.
         */
        var isOkConnectionEntity = false

        /**
         * 加速是否连接
         */
        var isAutoConnectLink = false

        /**
         * startLink sets this flag and uploadConnectInfo clears it, so one start yields at most
         * one report.
         */
        var canUploadServer = false

        /**
         * The default entity has no TCP ports and three UDP ports, so startLink with it builds
         * only a UDP candidate.
         */
        var mConnectionEntity: ConnectionEntity =
            ConnectionEntity(
                serverName = "default",
                hostAddress = "vpn.server.example",
                username = "", //账号
                password = "", //密码
                pingTime = 0,
                country = "",
                entcpPorts = mutableListOf(),
                enudpPorts = mutableListOf("118", "126", "383")
            )
    }

    /**
     * Timer job started on CONNECTED that calls dropLink; it is cancelled on CONNECTING and
     * CONNECTION_NOT.
     */
    var dropLinkJob : Job? = null

    /**
     * 重新设置一个连接信息
     */
    fun changeConnectionEntity(server: Server) {
        isOkConnectionEntity = true
        // The entity is built without port arguments, and the loop below appends ports to its
        // lists.
        mConnectionEntity = ConnectionEntity(
            serverName = server.serverSName,
            hostAddress = server.hostServer,
            username = server.vpName,
            password = server.serverPassWord,
            pingTime = server.ping.toInt(),
            country = server.abbr,
        )
        // Example: p_crypt "tcp:443,udp:1194" yields entcpPorts ["443"] and enudpPorts ["1194"].
        // Entries with neither prefix are ignored.
        server.p_crypt.split(",").forEach {
            if (it.contains("tcp:")) {
                mConnectionEntity.entcpPorts.add(it.replace("tcp:", ""))
            }
            if (it.contains("udp:")) {
                mConnectionEntity.enudpPorts.add(it.replace("udp:", ""))
            }
        }
    }

    /*
Vpn主页面状态
 */
    var mainPageViewState by mutableStateOf(MainPageViewState(VpnState.CONNECT_NOT))


    val dropLinkDialogViewState = mutableStateOf(false)

    /**
     * When nationality contains "us" in any case, e.g. "US", the blacklist becomes this app's
     * package plus two Google service packages; otherwise it is cleared. Any exception is
     * swallowed, and DataProvider.isBlackList then keeps its old value.
     */
    fun checkUsBoy() {
        try {
            if(Const.Network.nationality.contains("us",true)){
                VpnBlackPake.setTheBlackList(ContextProvider.context, hashSetOf(ContextProvider.context.packageName, "com.google.android.gms", "com.google.android.gsf"))
                DataProvider.isBlackList = true
            }else{
                VpnBlackPake.setTheBlackList(ContextProvider.context, setOf())
                DataProvider.isBlackList = false
            }
            Log.d(TAG, "是否是黑名单:${DataProvider.isBlackList},${VpnBlackPake.getTheBlackList(ContextProvider.context)} ${Const.Network.nationality}")
        }catch (e:Exception){

        }

    }

    /**
     * 断开连接
     */
    fun dropLink() {
        // The UI is set to not connected at once, without waiting for the state flow to report it.
        vpnInstance.linkDrop()
        mainPageViewState = mainPageViewState.copy(VpnState.CONNECT_NOT)
    }

    /**
     * 上报连接状态
     */
    fun uploadConnectInfo() {
        viewModelScope.launch {
            try {
                // Returns early when there are no port results or the flag was already cleared.
                if (VpnProxyManager.portInfoList.isEmpty()) return@launch
                if(!canUploadServer)return@launch
                // The copy keeps the added fields out of the shared Const.Network.baseParam.
                val baseParam = Const.Network.baseParam.deepCopy()
                baseParam.addProperty("client_ip", DataProvider.ipBean?.query ?: "")
                val objServer = JsonObject()
                objServer.addProperty("conAuto", 0)
                // linkNumber carries the entity's ping time.
                objServer.addProperty("linkNumber", mConnectionEntity.pingTime)
                objServer.addProperty("serverAddr", mConnectionEntity.hostAddress)
                objServer.addProperty("web_cou", mConnectionEntity.country)
                objServer.addProperty("alias_ser", mConnectionEntity.serverName)
                val array = JsonArray()
                VpnProxyManager.portInfoList.forEach {
                    val objKNODE = JsonObject()
                    objKNODE.addProperty("connectSta", it.connectionSuccess)
                    objKNODE.addProperty("timeLine", it.connectionTime)
                    objKNODE.addProperty("linkType", it.usingUdp)
                    try {
                        // Spaces are stripped first, so " 443" is sent as the number 443. If that
                        // fails, e.g. "host:443", the text after the last colon, "443", is sent as
                        // a string.
                        objKNODE.addProperty("noteNum", it.portNumber.replace(" ", "").toInt())
                    } catch (e: Exception) {
                        objKNODE.addProperty("noteNum", it.portNumber.substringAfterLast(":"))
                    }
                    array.add(objKNODE)
                }
                try{
                    Log.d(TAG, "开始上报:$array")
                }catch (e:Exception){

                }

                objServer.add("knotInfo",array)
                baseParam.add("currentServer", objServer)
                // Cleared before the one-second wait and the request, so a second call during the
                // wait returns early. A failed request is only logged.
                canUploadServer = false
                delay(1000)
                try {
                    ServiceCreator.uploadClient.reportPortInfo(baseParam)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }




    /**
     * 初始化VPN连接
     */
    fun initVpnCore(activity: FragmentActivity) {
        // Each call replaces the shared instance that every MainViewModel uses.
        vpnInstance = VpnProxyManager(activity)
        // 过滤黑名单清单
        VpnBlackPake.setTheBlackList(
            activity, hashSetOf<String>()
        )
        // Icon and activity class are handed to the core's notification factory.
        VpnNotifyFactory.appIcon = AppResources.Drawable.drawableU
        VpnNotifyFactory.mainAct = SplashActivity::class.java
        // This collector lives as long as viewModelScope. Calling initVpnCore again adds another
        // collector.
        viewModelScope.launch {
            VpnProxyManager.stateFlow.collect {
                when (it) {
                    VpnProxyInstance.VPNState.CONNECTING -> {
                        mainPageViewState = mainPageViewState.copy(VpnState.CONNECTING)
                        // A new attempt cancels any pending auto-disconnect from an earlier
                        // connection.
                        dropLinkJob?.cancel()
                        dropLinkJob = null
                    }

                    VpnProxyInstance.VPNState.CONNECTED -> {
                        mainPageViewState = mainPageViewState.copy(VpnState.CONNECT)
                        dropLinkDialogViewState.value = false
                        // Auto-disconnect after DataProvider.maxconnect milliseconds, since delay
                        // takes milliseconds.
                        dropLinkJob = this@MainViewModel.viewModelScope.launch {
                            delay(DataProvider.maxconnect)
                            dropLink()
                        }
                    }

                    VpnProxyInstance.VPNState.CONNECTION_FAILED -> {
                        mainPageViewState = mainPageViewState.copy(VpnState.CONNECT_FAIL)
                    }

                    VpnProxyInstance.VPNState.CONNECTION_NOT -> {
                        mainPageViewState = mainPageViewState.copy(VpnState.CONNECT_NOT)
                        dropLinkJob?.cancel()
                        dropLinkJob = null
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * 开始连接
     */
    fun startLink(activity: Activity) {
         // checkUsBoy runs first, so the blacklist is set before linkStart.
         checkUsBoy()
        val connectList = mutableListOf<VpnProxyInstance.VpnConnection>()
        // At most two candidates: one random UDP port (flag true), then one random TCP port (flag
        // false). If both lists are empty, connectList is empty.
        if (mConnectionEntity.enudpPorts.isNotEmpty()) {
            connectList.add(
                VpnProxyInstance.VpnConnection(
                    mConnectionEntity.serverName,
                    mConnectionEntity.hostAddress,
                    mConnectionEntity.enudpPorts.random(),
                    true,
                    10
                )
            )
        }
        if (mConnectionEntity.entcpPorts.isNotEmpty()) {
            connectList.add(
                VpnProxyInstance.VpnConnection(
                    mConnectionEntity.serverName,
                    mConnectionEntity.hostAddress,
                    mConnectionEntity.entcpPorts.random(),
                    false,
                    10
                )
            )
        }
        vpnInstance.setConnectList(
            connectList,
            mConnectionEntity.username,
            mConnectionEntity.password
        )
        vpnInstance.linkStart()
        // Arms the one-time report in uploadConnectInfo.
        canUploadServer = true
        // VpnService.prepare returns null when VPN permission is already granted. Otherwise the UI
        // stays unchanged until the state flow reports CONNECTING.
        if (VpnService.prepare(activity) == null) {
            mainPageViewState = mainPageViewState.copy(VpnState.CONNECTING)
        }
    }

}
