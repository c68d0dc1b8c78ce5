/*
 * OkHttp callback for a time-check request. A failure re-enqueues a clone of the call until the
 * shared retryCount reaches maxRetry. A response body is decrypted with MCrypt and parsed as JSON
 * carrying "time" and "access". The time is saved in milliseconds, and "granted" starts V2Ray,
 * while any other access value shows a dialog offering a purchase.
 */
package com.belvetec.ang.ui

import android.app.AlertDialog
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.belvetec.ang.MCrypt
import com.belvetec.ang.service.V2RayServiceManager
import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class TimeCheckerCallback(
    private val retryCount: Ref.IntRef,
    private val maxRetry: Int,
    private val activity: FzMainActivity,
    private val activityRef: Ref.ObjectRef<FzMainActivity>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        // The same callback is reused for each clone, so the counter persists across attempts;
        // with maxRetry 3 there are at most four requests in total.
        if (retryCount.element < maxRetry) {
            retryCount.element++
            call.clone().enqueue(this)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // A null body returns silently, without any retry.
        val secretMessage = response.body?.string() ?: return
        val gson = Gson()
        val enc: ByteArray = MCrypt(activity.applicationContext).decrypt(secretMessage)
        val Energy = String(enc)
        val `object` = gson.fromJson(Energy, JsonObject::class.java)
        // A missing "time" or "access" key throws here, because indexing the JsonObject yields
        // null.
        val time = `object`["time"].asInt
        val access = `object`["access"].asString
        Log.i("access|", access)
        Log.i("time|", time.toString())
        // For example, time 3600 is stored as 3,600,000.
        activity.editor.putLong("time_limit", time * 1000L).apply()
        if (access == "granted") {
            // OkHttp delivers callbacks on a background thread, so the service start is posted to
            // the main looper.
            Handler(Looper.getMainLooper()).post {
                V2RayServiceManager.startV2Ray(activityRef.element)
            }
            // These two calls run on the callback thread right after the post, so they may finish
            // before startV2Ray runs.
            activity.dataRefresh()
            activity.vpnKillV2()
            val msgBox = "${activity.sharedPreferences.getString("msg_box", "")}"
            if (msgBox != "") {
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        ViewDialog(activity.sharedPreferences).showDialogMsgBox(
                            activityRef.element,
                            msgBox,
                            activity.telegram_admin
                        )
                        System.out.print("Dfadfadfas")
                    }
                })
            }
        } else {
            Handler(Looper.getMainLooper()).post {
                val builder = AlertDialog.Builder(activityRef.element)
                builder.setTitle("محدودیت زمان")
                // The dialog message is formatted from the raw seconds value.
                builder.setMessage(activity.secondsToHMS(time))
                builder.setPositiveButton("خرید نسخه کامل") { dialog, which ->
                    activity.runOnUiThread(PurchaseRunnable(activity))
                }
                builder.setNegativeButton("بعدا", null)
                val dialog = builder.create()
                dialog.show()
                // getButton returns the buttons only after show(), so the colors are set last.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.GREEN)
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED)
            }
        }
    }
}
