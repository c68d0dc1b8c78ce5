package com.belvetec.ang.ui

import android.app.Dialog
import android.os.Handler
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * Runnable class to handle timer updates for a dialog.
 *
 * @property secondsRemaining Reference to the remaining seconds.
 * @property timerTextView TextView to display the remaining time.
 * @property handler Handler to manage the timer updates.
 * @property dialog Dialog containing the timer.
 */
class UpdateTimerRunnable(
    private val secondsRemaining: Ref.IntRef,
    private val timerTextView: TextView,
    private val handler: Handler,
    private val dialog: Dialog
) : Runnable {
    /**
     * Method to run the timer update logic.
     */
    override fun run() {
        // Counts down one step per second. The value is shown before decrementing, so a start of 5
        // displays 5 down to 1.
        if (secondsRemaining.element > 0) {
            // Update the TextView with the remaining time
            timerTextView.text = secondsRemaining.element.toString()
            secondsRemaining.element--

            // Post the next update after 1 second
            handler.postDelayed(this, 1000)
        } else {
            // Replace the timer text with "X" when the countdown is complete
            timerTextView.text = "X"
            // The dialog becomes dismissible only after the countdown ends, through the "X" text
            // or the back action.
            timerTextView.setOnClickListener {
                dialog.dismiss()
            }
            dialog.setCancelable(true)
        }
    }
}
