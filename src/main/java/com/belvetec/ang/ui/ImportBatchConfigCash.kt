/*
 * Imports a batch of server configs for a server and subscription pair. The import is skipped when
 * the "server:subid" flag is already set in preferences and oncashdata is false. A count of zero
 * or less triggers one retry with the decoded server string.
 */
package com.belvetec.ang.ui

import com.belvetec.ang.util.AngConfigManager
import com.belvetec.ang.util.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FzMainActivity.importBatchConfigCashTask(server: String?, subid: String?) {

    println("importBatchConfigCASH-------------------------")
    val cacheKey = "${server}:${subid}"
    val hasCache = sharedPreferences.getBoolean(cacheKey,false)


    if (cacheKey != null
        &&   !oncashdata
        && hasCache)
    {
        println("Using cached configuration for $cacheKey")
        return
    }

    println("lagimportBatchConfig------------")
    // A null or empty subid falls back to the view model's subscription id, and the third argument
    // reports that fallback.
    val targetSubscriptionId = if (subid.isNullOrEmpty()) mainViewModel.subscriptionId else subid

    var count = AngConfigManager.importBatchConfig(server, targetSubscriptionId, subid.isNullOrEmpty())

    if (count <= 0) {
        // server!! throws here if server is null.
        count = AngConfigManager.importBatchConfig(Utils.decode(server!!), targetSubscriptionId, subid.isNullOrEmpty())
    }

    withContext(Dispatchers.Main) {
        // The flag is written only on success, so a failed import is attempted again on the next
        // call.
        if (count > 0) {
            configCache[cacheKey] = count
            sharedPreferences.edit().putBoolean(cacheKey, true).apply()

            mainViewModel.reloadServerList()
        }

    }
}
