package com.belvetec.ang.ui

import android.view.animation.LinearInterpolator

/**
 * Runnable class to handle rotating an outline.
 *
 * @property activity Reference to the FzMainActivity.
 */
class RotateOutlineRunnable(private val activity: FzMainActivity) : Runnable {
    /**
     * Method to run the rotate outline logic.
     */
    override fun run() {
        // withEndAction(this) starts another 2-second turn after each one ends, so the outline
        // keeps spinning until the animation is cancelled.
        activity.imgOutline.animate().rotationBy(360f).withEndAction(this).setDuration(2000)
            .setInterpolator(LinearInterpolator()).start()
    }
}
