/*
 * Drives a VPN engine for one FragmentActivity. On construction it loads a profile from a decoded
 * bundled asset, binds a notification service and observes the activity lifecycle, so that
 * onCreate binds the engine service and subscribes to its state and byte-count callbacks. Callers
 * pass endpoints to setConnectList, which puts only the first into the profile, then call
 * linkStart. Engine state strings reach updateState, which maps them onto VPNState, fails over to
 * the next endpoint, records one PortResultInfo per attempt and publishes changes through the
 * shared companion fields and the notification binder.
 */
package com.module.opencore.mycore

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.VpnService
import android.os.IBinder
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import codec.OvpnDecoder
import com.module.opencore.VpnProfile
import com.module.opencore.core.ConfigParser
import com.module.opencore.core.Connection
import com.module.opencore.core.ConnectionStatus
import com.module.opencore.core.IOpenVPNServiceInternal
import com.module.opencore.core.OpenVPNService
import com.module.opencore.core.OpenVPNThreadv3
import com.module.opencore.core.ProfileManager
import com.module.opencore.core.VPNLaunchHelper
import com.module.opencore.core.VpnStatus
import com.module.opencore.mycore.VpnProxyInstance.PortResultInfo
import com.module.opencore.mycore.VpnProxyInstance.VPNState
import com.module.opencore.mycore.VpnProxyInstance.VpnConnection
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * One instance serves as both engine listeners and the lifecycle observer, so the same object is
 * registered with VpnStatus and with the activity.
 */
class VpnProxyManager(fragmentActivity: FragmentActivity) : VpnProxyInstance, VpnStatus.StateListener,
    VpnStatus.ByteCountListener, DefaultLifecycleObserver {
    private lateinit var context: FragmentActivity

    /**
     * Null until VpnNotifyService binds, and state pushes to it are skipped while it is null.
     */
    private var statesBinder: VpnNotifyService.MyVpnBinder? = null

    /**
     * Set once OpenVPNService binds after onCreate and cleared on disconnect; linkDisconnect's
     * stop request is skipped while it is null.
     */
    private var mService: IOpenVPNServiceInternal? = null
    /**
     * Written by connect and read by addLinkInfo, so each recorded time runs from the latest
     * launch to the state that ended it.
     */
    private var startLinkTime: Long = 0L
    private lateinit var profile: VpnProfile
    /**
     * Set to true once a final result is dispatched, so later CONNECTION_NOT and CONNECTING
     * reports are dropped until linkStart or linkDrop clears it.
     */
    private var notDispatchState = false
    /**
     * Holds the last mapped engine state, written on every updateState call even when that state
     * is not dispatched.
     */
    var tempState: VPNState = VPNState.CONNECTION_NOT
    /**
     * Ordered endpoints that connectIndex points into; setConnectList sets the list before
     * updateState's failover reads it.
     */
    lateinit var mConnections: List<VpnConnection>

    /**
     * These fields are shared by every manager instance, so status can be read without holding a
     * manager.
     */
    companion object {
        // Reset to 0 by setConnectList and advanced by one for each failed attempt that still has
        // a next endpoint.
        var connectIndex: Int = 0
        // Last dispatched state, which updateState compares against to drop repeated reports.
        var currentState: VpnProxyInstance.VPNState = VpnProxyInstance.VPNState.CONNECTION_NOT

        val diffInLiveData: MutableLiveData<Long> = MutableLiveData(0L)

        val diffOutLiveData: MutableLiveData<Long> = MutableLiveData(0L)
        val stateFlow = MutableStateFlow(currentState)

        // linkStart clears it and addLinkInfo appends to it, giving an ordered history of the
        // attempts since the last start.
        val portInfoList = ConcurrentLinkedQueue<PortResultInfo>()

        fun isConnected(): Boolean {
            return currentState == VPNState.CONNECTED
        }

        fun isConnecting(): Boolean {
            return currentState == VPNState.CONNECTING
        }
    }

    /**
     * Callers pass 1 for a failed attempt and 0 for a connection. The protocol is stored as 1 for
     * UDP and 2 otherwise, and the time is measured from connect, so a launch at 10000 ms and a
     * failure at 13500 ms records 3500.
     */
    private fun addLinkInfo(isSuccess: Int) {
        val time = System.currentTimeMillis() - startLinkTime
        // an empty connection list left nothing to try, so there is no attempt to record
        val currentConnection = mConnections.getOrNull(connectIndex) ?: return

        val currentInfo = PortResultInfo(
            currentConnection.serverAddress,
            currentConnection.portNumber,
            if (currentConnection.usingUdp) 1 else 2,
            time,
            isSuccess
        )

        portInfoList.add(currentInfo)
    }

    /**
     * addObserver delivers onCreate at once if the activity is already created. readOvpnFile must
     * run before setConnectList, which writes into profile.
     */
    private fun initCore(fragmentActivity: FragmentActivity) {
        context = fragmentActivity
        context.lifecycle.addObserver(this)
        setBindVpnStatusService(context)
        readOvpnFile()
    }

    /**
     * The stored profile is marked disconnected before the engine is asked to stop.
     */
    private fun linkDisconnect() {
        ProfileManager.setConntectedVpnProfileDisconnected(context)
        mService?.stopVPN(false)

    }

    @Throws(ConfigParser.ConfigParseError::class)
    override fun assignCertificate(str: String) {
        val parser = ConfigParser()
        try {
            val isr: Reader = InputStreamReader(str.byteInputStream())
            parser.parseConfig(isr)
            isr.close()
            val profile = parser.convertProfile()
            this.profile = profile
            val profileManager: ProfileManager = ProfileManager.getInstance(context)

            profile.mCheckRemoteCN = false
            profile.mAuthenticationType = 5
            ProfileManager.saveProfile(context, profile)
            profileManager.addProfile(profile)
            profileManager.saveProfileList(context)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun readOvpnFile() {
        try {
            // The asset bytes pass through OvpnDecoder before parsing; any failure is printed and
            // leaves profile unassigned.
            context.assets.open("flash.ovpn").use {
                val temp = OvpnDecoder.decode(it.readBytes()).decodeToString()
                assignCertificate(temp)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private val vpnStatusConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            statesBinder = service as VpnNotifyService.MyVpnBinder
        }

        override fun onServiceDisconnected(className: ComponentName?) {
        }
    }
    /**
     * Once the engine binds, its binder is wrapped for stopVPN calls and the notification service
     * is moved to the foreground.
     */
    private val mConnectionService: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(arg0: ComponentName?, service: IBinder?) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service)
            VpnNotifyService.startForeground(context)
        }

        override fun onServiceDisconnected(arg0: ComponentName?) {
            mService = null
        }
    }

    /**
     * Runs after the initializers above, so both ServiceConnection objects exist before initCore
     * or an immediate onCreate binds with them.
     */
    init {
        this.initCore(fragmentActivity)
    }

    private fun setBindVpnStatusService(context: Context) {
        val bindIntent = Intent(context, VpnNotifyService::class.java)
        context.bindService(bindIntent, vpnStatusConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Failover step, called only from updateState after connectIndex has moved within the list. It
     * replaces the profile's connections with just the endpoint at that index, copies its timeout
     * to the engine thread and relaunches.
     */
    private fun updateConnection() {
        val connectionsList = mutableListOf<Connection>()
        val vpnConnection = mConnections[connectIndex]
        val currentConnection = Connection()
        currentConnection.mServerName = vpnConnection.serverAddress
        currentConnection.mServerPort = vpnConnection.portNumber
        currentConnection.mUseUdp = vpnConnection.usingUdp
        currentConnection.mConnectTimeout = vpnConnection.portTimeOut
        OpenVPNThreadv3.connectTimeOut = vpnConnection.portTimeOut
        connectionsList.add(currentConnection)
        profile.mConnections = connectionsList.toTypedArray()
        connect()
    }

    private var clickTime = 0L

    /**
     * Only the first endpoint goes into the profile, and the rest are tried one at a time by
     * updateState. With an empty list the profile gets no connections and keeps its old name. A
     * blank user name selects authentication type 0, otherwise 5.
     */
    override fun setConnectList(
        connections: List<VpnConnection>,
        userName: String,
        userPwd: String
    ) {
        connectIndex = 0
        val connectionsList = mutableListOf<Connection>()
        mConnections = connections

        if (!connections.isEmpty()) {
            val vpnConnection = connections[connectIndex]
            val currentConnection = Connection()
            currentConnection.mServerName = vpnConnection.serverAddress
            currentConnection.mServerPort = vpnConnection.portNumber
            currentConnection.mUseUdp = vpnConnection.usingUdp
            currentConnection.mConnectTimeout = vpnConnection.portTimeOut
            OpenVPNThreadv3.connectTimeOut = vpnConnection.portTimeOut
            connectionsList.add(currentConnection)

            profile.mName = connections[0].name
        }

        profile.mConnections = connectionsList.toTypedArray()

        profile.mUsername = userName
        profile.mPassword = userPwd

        if (profile.mUsername.isNullOrBlank()) {
            profile.mAuthenticationType = 0
        } else {
            profile.mAuthenticationType = 5
        }
    }

    override fun setConnectedVPN(uuid: String?) {

    }

    fun connect() {
        startLinkTime = System.currentTimeMillis()
        VPNLaunchHelper.startOpenVpn(profile, context)
    }

    /**
     * Calls within 1000 ms of the last accepted one return early without touching clickTime; a
     * call 800 ms later is ignored. Otherwise the attempt history is cleared, dispatch is
     * re-enabled and the engine is launched, after a permission request whenever
     * VpnService.prepare returns an intent.
     */
    override fun linkStart() {
        val currentTime = System.currentTimeMillis() - clickTime
        if (currentTime <= 1000) {
            return
        }
        portInfoList.clear()
        notDispatchState = false
        val vpnPermissionIntent: Intent? = VpnService.prepare(context)
        if (vpnPermissionIntent != null) {
            VpPermissionActivity.requestPermission(context) {
                // Denying permission launches nothing, and the published state stays as it was.
                if (it) {
                    connect()
                }
            }
        } else {
            connect()
        }
        clickTime = System.currentTimeMillis()
    }

    override fun linkDrop() {
        // Re-enabling dispatch lets the engine's following disconnected report reach observers.
        notDispatchState = false
        linkDisconnect()
    }

    override fun updateState(
        state: String,
        logmessage: String,
        localizedResId: Int,
        level: ConnectionStatus,
        intent: Intent?
    ) {
        "$level   ,$state".log()
        tempState = when (state) {
            "CONNECTED" -> VPNState.CONNECTED
            "RECONNECTING" -> VPNState.CONNECTING
            "CONNECTION_TIMEOUT" -> VPNState.CONNECTION_FAILED
            "AUTH_FAILED" -> VPNState.CONNECTION_FAILED
            "CONNECTING" -> VPNState.CONNECTING
            "WAIT" -> VPNState.CONNECTING
            "PAUSE" -> VPNState.CONNECTION_FAILED
            "NOPROCESS" -> VPNState.CONNECTION_NOT
            else -> VPNState.CONNECTION_NOT
        }

        val needUpdateStates = listOf(
            VPNState.CONNECTION_NOT,
            VPNState.CONNECTING
        )

        // After a final result, transitional reports are dropped so the published state keeps
        // showing that result.
        if (notDispatchState && needUpdateStates.contains(tempState)) {
            return
        }
        // CONNECTING stays published until a connected or failed result replaces it.
        if (tempState == VPNState.CONNECTION_NOT && currentState == VPNState.CONNECTING) {
            return
        }
        if (currentState == tempState) {
            return
        }
        "tempState:$tempState,currentState:$currentState".log()

        when (tempState) {

            VPNState.CONNECTION_FAILED -> {
                // try the next connection in the list before reporting the failure
                if (connectIndex < mConnections.size - 1) {
                    // The attempt is recorded before the index moves, so it is credited to the
                    // endpoint that failed. With three endpoints, failures at indexes 0 and 1
                    // trigger retries, and a failure at index 2 is dispatched.
                    addLinkInfo(1)
                    connectIndex++
                    updateConnection()
                    return
                }
                addLinkInfo(1)
                notDispatchState = true
            }

            VPNState.CONNECTED -> {
                addLinkInfo(0)
                notDispatchState = true
            }

            else -> {}
        }

        // The same state goes to the shared field, the flow and the notification binder, in that
        // order.
        currentState = tempState
        stateFlow.value = tempState
        statesBinder?.vpnStateSwitch(tempState)
    }

    override fun updateByteCount(
        bytesIn: Long,
        bytesOut: Long,
        diffIn: Long,
        diffOut: Long
    ) {
        // Only the per-interval deltas are published, and postValue allows calls from threads
        // other than the main one.
        diffInLiveData.postValue(diffIn)
        diffOutLiveData.postValue(diffOut)
    }

    /**
     * Binds the engine with its start action and subscribes to both callbacks; onDestroy undoes
     * each step.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        val intent = Intent(context, OpenVPNService::class.java)
        intent.setAction("de.module.openvpn.START_SERVICE")
        context.bindService(intent, mConnectionService, Context.BIND_AUTO_CREATE)
        VpnStatus.addStateListener(this)
        VpnStatus.addByteCountListener(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        context.unbindService(mConnectionService)
        context.unbindService(vpnStatusConnection)
        // Besides unbinding, the notification service is stopped outright.
        context.stopService(Intent(context,VpnNotifyService::class.java))
        // a destroyed screen's manager no longer takes the engine's states
        VpnStatus.removeStateListener(this)
        VpnStatus.removeByteCountListener(this)
    }

    /**
     * The remaining lifecycle callbacks do nothing, because all setup and teardown is tied to
     * create and destroy.
     */
    override fun onStart(owner: LifecycleOwner) {

    }

    override fun onStop(owner: LifecycleOwner) {

    }

    override fun onResume(owner: LifecycleOwner) {

    }

    override fun onPause(owner: LifecycleOwner) {

    }
}
