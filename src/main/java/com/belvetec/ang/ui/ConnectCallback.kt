/*
 * Function object that, for any Long it receives, connects the activity to its current
 * server_name.
 */
package com.belvetec.ang.ui

class ConnectCallback(private val activity: FzMainActivity) : (Long) -> Unit {
    override fun invoke(p1: Long) {
        activity.Connect("", activity.server_name)
    }
}
