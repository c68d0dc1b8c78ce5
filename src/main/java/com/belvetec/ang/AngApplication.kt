/*
 * Initialises MMKV when the process starts, before any activity, service or receiver is created,
 * and supplies WorkManager's configuration whenever it is asked for.
 */
package com.belvetec.ang

import android.app.Application
import androidx.work.Configuration
import com.tencent.mmkv.MMKV

class AngApplication : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
    }

    // WorkManager initialises itself from this on first use (vpnKillV2)
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
