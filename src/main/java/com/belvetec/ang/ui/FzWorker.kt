/*
 * Sends the VPN service its stop message when the scheduled work runs, and always reports success,
 * whether or not a VPN was running.
 */
package com.belvetec.ang.ui

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.belvetec.ang.util.Utils

// Scheduled by vpnKillV2 (tag "fz_worker_tag"): stops the VPN when the time is up
class FzWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        Utils.stopVService(applicationContext)
        return Result.success()
    }
}
