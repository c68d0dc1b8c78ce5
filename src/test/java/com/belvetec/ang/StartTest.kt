/*
 * Checks that the launcher intent opens the main screen with its views and the backend's data. It
 * also checks that a boolean backend setting is stored as a boolean both in the preferences and in
 * the multi-process MMKV settings store, and that both generated view bindings inflate their
 * layouts.
 */
package com.belvetec.ang

import android.view.LayoutInflater
import android.widget.TextView
import com.belvetec.ang.databinding.FzActivityMainBinding
import com.belvetec.ang.databinding.FzDialogAdsBinding
import com.belvetec.ang.util.MmkvManager
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun launcherStartsMainScreenWithItsViews() {
        val activity = launch()
        assertEquals("Unsecured", activity.findViewById<TextView>(R.id.txtSecured).text)
        assertTrue(activity.servers.isNotEmpty())
        assertEquals("belvetec_channel", activity.telegram_ch)
        // a backend setting of type boolean is stored as one, in the settings the service reads too
        assertTrue(prefs.getBoolean("pref_sniffing_enabled", false))
        assertTrue(MMKV.mmkvWithID(MmkvManager.ID_SETTING, MMKV.MULTI_PROCESS_MODE).decodeBool("pref_sniffing_enabled", false))
    }

    @Test
    fun bothBindingsBindTheirLayouts() {
        val inflater = LayoutInflater.from(app)
        assertEquals(R.id.rootview, FzActivityMainBinding.inflate(inflater).rootview.id)
        assertEquals(R.id.timer_text, FzDialogAdsBinding.inflate(inflater).timerText.id)
    }
}
