package com.example.flashboy.ui.main.logic

/**
 * UI states are mapped from VpnProxyInstance.VPNState in initVpnCore.
 */
enum class VpnState {
    // 已连接
    CONNECT,
    // 未连接
    CONNECT_NOT,
    // 正在连接
    CONNECTING,
    // 连接失败
    CONNECT_FAIL,
}
