/*
 * Runs the proxy core for the selected server, either behind a VPN interface or alone, and reports
 * its state by broadcast. Each start command tears down the previous core and interface, builds
 * new ones and sends MSG_STATE_RUNNING. A failure, a stop message, a revocation or an active core
 * at destruction all go through stop, which releases them, broadcasts MSG_STATE_NOT_RUNNING and
 * calls stopSelf. The receiver registered in onCreate answers MSG_REGISTER_CLIENT and
 * MSG_STATE_STOP.
 */
package com.belvetec.ang.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.util.Log
import com.belvetec.ang.util.MmkvManager
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import java.net.InetAddress
import libv2ray.V2RayCore

private const val TAG = "V2RayVpnService"

class V2RayVpnService : VpnService() {
    private var core: V2RayCore? = null
    private var tun: ParcelFileDescriptor? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra reads as 0, which matches no case and is ignored.
            when (intent.getIntExtra(V2RayServiceManager.KEY, 0)) {
                V2RayServiceManager.MSG_REGISTER_CLIENT -> send(
                    if (core?.isRunning() == true) V2RayServiceManager.MSG_STATE_RUNNING
                    else V2RayServiceManager.MSG_STATE_NOT_RUNNING
                )
                V2RayServiceManager.MSG_STATE_STOP -> stop()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        V2RayServiceManager.register(this, receiver, V2RayServiceManager.ACTION_SERVICE)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A repeated start replaces the running core and interface instead of opening a second
        // pair.
        release()
        val config = MmkvManager.decodeServerConfig(MmkvManager.getSelectServer().orEmpty())
            ?: return fail("no config for the selected server")
        val settings = MMKV.mmkvWithID(MmkvManager.ID_SETTING, MMKV.MULTI_PROCESS_MODE)
        // Any mode other than "VPN" skips the interface and runs the core alone.
        if (settings.decodeString("pref_mode", "VPN") == "VPN") {
            val builder = Builder()
                .addAddress(InetAddress.getByName("10.10.14.1"), 30)
                .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                .addDnsServer(InetAddress.getByName("1.1.1.1"))
                .setSession(config.remarks)
            if (settings.decodeBool("pref_per_app_proxy", false)) {
                val bypass = settings.decodeBool("pref_bypass_apps", false)
                settings.decodeStringSet("pref_per_app_proxy_set")?.forEach {
                    try {
                        // Only one of the two lists is filled per start, because the bypass flag
                        // picks either disallowed or allowed for every package.
                        if (bypass) builder.addDisallowedApplication(it) else builder.addAllowedApplication(it)
                    } catch (e: PackageManager.NameNotFoundException) {
                        Log.w(TAG, "not installed: $it")
                    }
                }
            }
            // establish returns null when the app hasn't been granted VPN permission.
            tun = builder.establish() ?: return fail("no VPN interface (not prepared)")
        }
        core = V2RayCore().apply { start(Gson().toJson(config)) }
        send(V2RayServiceManager.MSG_STATE_RUNNING)
        // Not sticky: the system doesn't restart the service on its own after killing it.
        return START_NOT_STICKY
    }

    private fun fail(reason: String): Int {
        Log.e(TAG, "start failed: $reason")
        stop()
        return START_NOT_STICKY
    }

    private fun release() {
        core?.stop()
        core = null
        tun?.close()
        tun = null
    }

    private fun stop() {
        release()
        send(V2RayServiceManager.MSG_STATE_NOT_RUNNING)
        stopSelf()
    }

    private fun send(msg: Int) = V2RayServiceManager.send(this, V2RayServiceManager.ACTION_ACTIVITY, msg)

    override fun onRevoke() = stop()

    override fun onDestroy() {
        unregisterReceiver(receiver)
        // When the service ended through stop, core is already null, so MSG_STATE_NOT_RUNNING
        // isn't sent a second time.
        if (core != null) stop()
        super.onDestroy()
    }
}
