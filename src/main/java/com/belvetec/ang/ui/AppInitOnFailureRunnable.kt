/*
 * Handles a failed server request on screen: it hides the network progress bar and then branches
 * on the stored "it" preference. If that preference is non-empty, it copies the server string held
 * in serverRef into the activity, decrypts and parses it, and calls checkAndInitView. Otherwise it
 * writes a status message to txtSub. In both cases it hides the progress popup and then queues an
 * alert dialog through runOnUiThread.
 */
package com.belvetec.ang.ui

import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.belvetec.ang.MCrypt
import kotlin.jvm.internal.Ref

class AppInitOnFailureRunnable(
    private val activity: FzMainActivity,
    private val serverRef: Ref.ObjectRef<String>
) : Runnable {
    override fun run() {
        activity.progressNetwork.visibility = View.GONE
        System.out.println("onFailure----------")


        val tempServer = "${activity.sharedPreferences.getString("it", "")}"
        // An absent "it" key yields the default empty string, which leads to the else branch.
        if (tempServer != "") {


            activity.servers = serverRef.element
            val gson = Gson()
            val enc = MCrypt(activity.applicationContext).decrypt(activity.servers)
            val plainText = String(enc)
            val result = gson.fromJson(plainText, JsonObject::class.java)
            activity.checkAndInitView()
        } else {
            activity.txtSub.text = "مشکل اتصال به سرور"
        }
        activity.showProgress.hidePopup()

        activity.runOnUiThread(object : Runnable {
            override fun run() {
                ViewDialog(activity.sharedPreferences).showDialogAlert(activity.this_, "", "")
                System.out.print("Dfadfadfas")

            }
        })

    }
}
