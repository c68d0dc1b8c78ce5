/*
 * Wraps one Dialog holding a bare ProgressBar; showPopup creates and shows it, and hidePopup
 * dismisses it and drops the reference so the next show builds a new one.
 */
package com.belvetec.ang.ui

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

// A non-cancelable spinner dialog; at most one is shown at a time.
class ShowProgress(private val activity: Activity) {
    private var dialog: Dialog? = null

    fun showPopup() {
        if (dialog?.isShowing == true) return
        dialog = Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(false)
            setContentView(ProgressBar(activity))
            // A transparent window background leaves only the spinner visible.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }
    }

    fun hidePopup() {
        if (dialog?.isShowing == true) dialog?.dismiss()
        dialog = null
    }
}
