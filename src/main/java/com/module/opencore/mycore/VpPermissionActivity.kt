package com.module.opencore.mycore

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Bundle

/**
 * Transparent activity that asks the user for the VpnService permission and answers the
 * callback given to [requestPermission] once.
 */
class VpPermissionActivity : Activity() {
    companion object {
        private const val REQUEST_VPN = 7001
        private var callback: ((Boolean) -> Unit)? = null

        fun requestPermission(context: Context, callback: (Boolean) -> Unit) {
            this.callback = callback
            val intent = Intent(context, VpPermissionActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the request is still pending: wait for its result.
        if (savedInstanceState != null) return
        val prepareIntent = VpnService.prepare(this)
        if (prepareIntent == null) {
            answer(true)
        } else {
            try {
                startActivityForResult(prepareIntent, REQUEST_VPN)
            } catch (e: ActivityNotFoundException) {
                // Some systems have no VPN consent dialog.
                e.printStackTrace()
                answer(false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_VPN) {
            answer(resultCode == RESULT_OK)
        }
    }

    private fun answer(granted: Boolean) {
        val pending = callback
        callback = null
        pending?.invoke(granted)
        finish()
    }
}
