/*
 * Backs the main screen: it mirrors the stored server list into serversCache, tracks from the
 * service's broadcasts whether the VPN is running, and runs delay tests on the IO dispatcher.
 * Results reach the screen through LiveData set with postValue, so background coroutines can
 * publish them. Delays are stored through MmkvManager for the list to read.
 */
package com.belvetec.ang.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.belvetec.ang.R
import com.belvetec.ang.dto.ServersCache
import com.belvetec.ang.service.V2RayServiceManager
import com.belvetec.ang.util.MmkvManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import libv2ray.V2RayCore

class MainViewModel(application: Application) : AndroidViewModel(application) {
    val serversCache = mutableListOf<ServersCache>()
    var subscriptionId = ""
    val updateListAction = MutableLiveData<Int>()
    val updateTestResultAction = MutableLiveData<String>()
    val isRunning = MutableLiveData<Boolean>()
    /**
     * Set once the receiver is registered; onCleared unregisters only then, because unregistering
     * a receiver that was never registered throws.
     */
    private var listening = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getIntExtra(V2RayServiceManager.KEY, 0)) {
                // Broadcasts arrive on the main thread, so the value is set directly.
                V2RayServiceManager.MSG_STATE_RUNNING -> isRunning.value = true
                V2RayServiceManager.MSG_STATE_NOT_RUNNING -> isRunning.value = false
            }
        }
    }

    // Rebuilds serversCache in import order (only subscriptionId's configs unless it is "")
    fun reloadServerList() {
        serversCache.clear()
        for (guid in MmkvManager.decodeServerList()) {
            val config = MmkvManager.decodeServerConfig(guid) ?: continue
            if (subscriptionId.isEmpty() || config.subscriptionId == subscriptionId) serversCache.add(ServersCache(guid, config))
        }
        updateListAction.postValue(-1)
    }

    // A running service answers MSG_REGISTER_CLIENT with its state
    fun startListenBroadcast() {
        if (!listening) {
            V2RayServiceManager.register(getApplication<Application>(), receiver, V2RayServiceManager.ACTION_ACTIVITY)
            listening = true
        }
        // With no service running there is no answer, and isRunning keeps its earlier value, which
        // starts as null.
        V2RayServiceManager.send(getApplication<Application>(), V2RayServiceManager.ACTION_SERVICE, V2RayServiceManager.MSG_REGISTER_CLIENT)
    }

    fun testCurrentServerRealPing() {
        val app = getApplication<Application>()
        updateTestResultAction.postValue(app.getString(R.string.connection_test_testing))
        viewModelScope.launch(Dispatchers.IO) {
            val text = try {
                val config = MmkvManager.decodeServerConfig(MmkvManager.getSelectServer().orEmpty())
                    ?: throw IllegalStateException("no server selected")
                app.getString(R.string.connection_test_available, V2RayCore.measureDelay(config.address, config.port))
            } catch (e: Exception) {
                app.getString(R.string.connection_test_error, e.message ?: e.javaClass.simpleName)
            }
            updateTestResultAction.postValue(text)
        }
    }

    // Measures every listed server in parallel, stores each delay (-1 = failed), then refreshes the list
    fun testAllRealPing() {
        // Takes a snapshot, so a reload that clears serversCache in the meantime doesn't disturb
        // the loop.
        val servers = serversCache.toList()
        viewModelScope.launch(Dispatchers.IO) {
            // coroutineScope returns only after every child launch has finished, so the list
            // refresh sees all delays: with three servers where one throws, values such as 120, 85
            // and -1 are all stored before the post.
            coroutineScope {
                for (server in servers) launch {
                    val delay = try {
                        V2RayCore.measureDelay(server.config.address, server.config.port)
                    } catch (e: Exception) {
                        -1L
                    }
                    MmkvManager.encodeServerDelay(server.guid, delay)
                }
            }
            updateListAction.postValue(-1)
        }
    }

    override fun onCleared() {
        if (listening) getApplication<Application>().unregisterReceiver(receiver)
        super.onCleared()
    }
}
