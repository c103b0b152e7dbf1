package com.example.flashboy.extend

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import kotlinx.coroutines.delay

// 无Ripple点击效果
fun Modifier.clickableNoRipple(
    enabled: Boolean = true, // 用来判断当前Modifier是否可用，决定初始状态
    delay: Long = 300, // 连续点击防抖时间
    onClick: () -> Unit
) = composed { // composed 函数用来创建一个可以拥有状态的 Modifier
    // 记录是否应该被禁用
    var disabled by remember { mutableStateOf(!enabled) }

    // 当发生点击事件时
    LaunchedEffect(disabled) {
        // Only the disabled state waits and re-enables. Flipping back to false reruns the effect,
        // which then does nothing.
        if (disabled) {
            // 当被点击时，我们禁用，但是我们需要 delay 一定时间（默认 300 毫秒）再重新启用
            // LaunchedEffect 发现 disabled 被设置成 true 后，就会进入这个代码块
            delay(delay)

            // 然后重新启用
            // 重新启用后，由于 disabled 发生了更改
            // 这样，LaunchedEffect 就会重新开始被调用，我们又回到了这里
            disabled = !disabled
        }
    }

    // Because the check is enabled && !disabled, the initial disabled reset never enables a
    // modifier created with enabled = false.
    this.clickable(
        // interactionSource 用来记录当前状态是否被 hover，被放下等，方便修改 Indication
        remember { MutableInteractionSource() },
        // 去掉 UI 效果
        indication = null,
        // 通过 enabled 配置当前是否可用，默认为 true
        // 如果 disabled 为 true，那么就会变成不可用
        enabled = enabled && !disabled
    ) {
        // 当被触发后，更新 disabled 的值为 true
        disabled = !disabled
        // Disabled is set before onClick, so repeat taps within the delay window are ignored.
        onClick()
    }
}
