/*
 * Turns a matching alarm broadcast into a stop message for the VPN service; broadcasts with any
 * other action are ignored.
 */
package com.belvetec.ang.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.belvetec.ang.util.Utils

// The alarm of vpnKill: stops the VPN
class FzReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "MyBroadcastReceiverAction") Utils.stopVService(context)
    }
}
