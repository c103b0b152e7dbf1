/*
 * Base screen: window focus feeds a flow that triggers hasFocusAfter while started, a pooled nav
 * ad is held in Compose state until onStop, and Compose content is drawn after a system bar theme.
 */
package com.example.flashboy.ui.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.activity.compose.setContent as setComposeContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.flashboy.flashAd.base.AdWrapper
import com.example.flashboy.flashAd.callback.NavAdCallback
import com.example.flashboy.ui.widgets.SystemBarTheme
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

open class BaseActivity: FragmentActivity(), NavAdCallback{

    //创建焦点流, 判断是否获得页面焦点
    private val focusChangeFlow = MutableStateFlow(false)

    var adWrapper : MutableState<AdWrapper?> = mutableStateOf(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        lifecycleScope.launch {
            // This block reruns each time the activity reaches STARTED, so hasFocusAfter can fire
            // again after a return from the background; it suspends until the focus flow holds
            // true.
            repeatOnLifecycle(Lifecycle.State.STARTED){
                //挂起等待焦点变化为true时执行逻辑
                focusChangeFlow.first { it }
                // Focus is checked again because it may change before this coroutine resumes, so
                // the hook runs only while focus still holds.
                if(hasWindowFocus()){
                    hasFocusAfter()
                }
            }
        }
    }

    /**
     * 当获取页面焦点运行的逻辑
     */
    open fun hasFocusAfter(){

    }

    override fun onStop() {
        super.onStop()
        // The ad is dropped on stop, so the state holds no ad until getNavAdFromPool supplies a
        // new one.
        adWrapper.value = null
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        focusChangeFlow.value = hasFocus
    }

    /**
     * 设置页面内容, 先应用系统栏主题再显示内容
     */
    fun setContent(
        systemBarTheme: @Composable () -> Unit = {
            SystemBarTheme()
        },
        content : @Composable () -> Unit
    ){
        setComposeContent {
            systemBarTheme()
            content()
        }
    }

    //导航广告池回调
    override fun getNavAdFromPool(adWrapper: AdWrapper) {
        // Writing Compose state lets any content that reads adWrapper recompose with the new ad.
        this.adWrapper.value = adWrapper
    }

    inline fun <reified T: Activity>  startActivity(){
        startActivity(Intent(this, T::class.java))
    }
}
