/*
 * Starts the VPN service and passes Int messages between it and the app as broadcasts limited to
 * this package; both sides register through register and talk through send.
 */
package com.belvetec.ang.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.belvetec.ang.util.MmkvManager

// Service <-> app messages: an Int extra KEY on broadcasts ACTION_SERVICE (to the service) and ACTION_ACTIVITY (to the app)
object V2RayServiceManager {
    const val ACTION_SERVICE = "com.belvetec.ang.action.service"
    const val ACTION_ACTIVITY = "com.belvetec.ang.action.activity"
    const val KEY = "key"
    const val MSG_REGISTER_CLIENT = 1
    const val MSG_STATE_RUNNING = 11
    const val MSG_STATE_NOT_RUNNING = 12
    const val MSG_STATE_STOP = 4

    fun startV2Ray(context: Context) {
        // With no server selected, nothing is started, so this path never starts the service on an
        // empty selection.
        if (MmkvManager.getSelectServer().isNullOrEmpty()) return
        context.startService(Intent(context, V2RayVpnService::class.java))
    }

    fun send(context: Context, action: String, msg: Int) {
        // setPackage keeps the broadcast inside this app's package.
        context.sendBroadcast(Intent(action).setPackage(context.packageName).putExtra(KEY, msg))
    }

    fun register(context: Context, receiver: BroadcastReceiver, action: String) {
        val filter = IntentFilter(action)
        // The flag argument exists only from API 33; it keeps other apps' broadcasts from reaching
        // the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }
}
