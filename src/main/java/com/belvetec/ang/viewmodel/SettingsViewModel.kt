/*
 * Mirrors changes to the default SharedPreferences into the multi-process MMKV store ID_SETTING,
 * where the VPN service reads its settings. Only changes made after startListenPreferenceChange
 * are copied; values set before that are not.
 */
package com.belvetec.ang.viewmodel

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.preference.PreferenceManager
import com.belvetec.ang.util.MmkvManager
import com.tencent.mmkv.MMKV

class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    // strong reference: SharedPreferences holds its listeners weakly
    private var listener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    // Copies each changed key of the default SharedPreferences into MMKV ID_SETTING
    fun startListenPreferenceChange() {
        // Calling again adds no second listener.
        if (listener != null) return
        val l = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            if (key == null) return@OnSharedPreferenceChangeListener
            val settings = MMKV.mmkvWithID(MmkvManager.ID_SETTING, MMKV.MULTI_PROCESS_MODE)
            // A removed key reads as null and takes the else branch, which deletes it from MMKV;
            // toggling a Boolean switch writes true or false.
            when (val value = prefs.all[key]) {
                is String -> settings.encode(key, value)
                is Boolean -> settings.encode(key, value)
                is Int -> settings.encode(key, value)
                is Long -> settings.encode(key, value)
                is Float -> settings.encode(key, value)
                is Set<*> -> settings.encode(key, value.filterIsInstance<String>().toSet())
                else -> settings.removeValueForKey(key)
            }
        }
        listener = l
        PreferenceManager.getDefaultSharedPreferences(getApplication<Application>()).registerOnSharedPreferenceChangeListener(l)
    }

    override fun onCleared() {
        listener?.let { PreferenceManager.getDefaultSharedPreferences(getApplication<Application>()).unregisterOnSharedPreferenceChangeListener(it) }
        super.onCleared()
    }
}
