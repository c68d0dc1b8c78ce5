/*
 * Opens the purchase screens of the given activity when run.
 */
package com.belvetec.ang.ui

class PurchaseRunnable(private val activity: FzMainActivity) : Runnable {
    override fun run() {
        activity.goToPurchaseScreens()
    }
}
