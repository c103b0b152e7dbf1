/*
 * Extension helpers that load a country's flag bitmap from the assets flag folder, look up string
 * resources, show toasts, and start intents for activity navigation, the app's store page and text
 * sharing. The asset, string and toast helpers go through ContextProvider.context, so that context
 * must be set before they are called. The intent helpers use their own receiver instead.
 */
package com.example.flashboy.extend

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.Toast
import com.example.flashboy.provider.ContextProvider

/**
 * 获取国旗图片（接收者为国家代码）
 */
fun String.getFlagBitmap(): Bitmap {
    try {
        // The code is upper-cased first, so "us" and "US" both open flag/US.png. If no such file
        // exists, the open throws and the default icon is used.
        return ContextProvider.context.assets.open("flag/${uppercase()}.png").use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        return ContextProvider.context.assets.open("flag/servers_icon.png").use { BitmapFactory.decodeStream(it) }
    }
}

/**
 * 获取字符串资源（接收者为字符串id）
 * @return 字符串
 */
fun Int.getString(): String {
    return ContextProvider.context.resources.getString(this)
}

/**
 * 跳转Activity
 * @param T Activity对象
 */
inline fun <reified T : Activity> Activity.jumpToActivity() {
    val intent = Intent(this, T::class.java)
    startActivity(intent)
}

/**
 * 字符串显示Toast
 */
fun showToast(text: String) {
    Toast.makeText(ContextProvider.context, text, Toast.LENGTH_SHORT).show()
}

// 跳转应用商店
fun Context.toPlayStore() {
    val link = "https://play.google.com/store/apps/details?id=" + packageName
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
}

// 推荐应用
fun Context.toShareMyApp() {
    val link = "https://play.google.com/store/apps/details?id=" + packageName
    val share = Intent(android.content.Intent.ACTION_SEND)
    share.putExtra(Intent.EXTRA_TEXT, link)
    share.type = "text/plain"
    startActivity(share)
}
