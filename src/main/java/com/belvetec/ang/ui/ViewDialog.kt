/*
 * Builds the app's three alert dialogs on a given activity: a plain message, a no-subscription
 * notice with a channel button, and a message with a contact-admin button. The last two open
 * Telegram through FzTelegram.
 */
package com.belvetec.ang.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.SharedPreferences
import com.belvetec.ang.R
import unnamed.FzTelegram

class ViewDialog(val sharedPreferences: SharedPreferences) {
    fun showDialogAlert(activity: Activity, title: String, text: String) {
        // A dialog shown on a finishing activity can fail with BadTokenException, so nothing is
        // shown then.
        if (activity.isFinishing) return
        val builder = AlertDialog.Builder(activity)
            .setMessage(if (text.isEmpty()) activity.getString(R.string.server_unreachable) else text)
            .setPositiveButton(R.string.ok, null)
        if (title.isNotEmpty()) builder.setTitle(title)
        builder.show()
    }

    fun showDialog(activity: Activity, title: String, telegram: String) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(if (title.isEmpty()) activity.getString(R.string.no_subscription_title) else title)
            .setMessage(R.string.no_subscription)
            .setPositiveButton(R.string.open_channel) { _, _ -> FzTelegram(activity).openChannel(telegram, "") }
            .setNegativeButton(R.string.ok, null)
            .show()
    }

    fun showDialogMsgBox(activity: Activity, text: String, telegramAdmin: String) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(text)
            .setPositiveButton(R.string.contact_admin) { _, _ -> FzTelegram(activity).openChannel(telegramAdmin, "") }
            .setNegativeButton(R.string.ok, null)
            .show()
    }
}
