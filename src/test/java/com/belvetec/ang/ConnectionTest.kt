/*
 * Drives connecting and stopping from end to end. connect launches the app, sets a subscription
 * end time, picks a server from the dialog, taps connect and runs the started service until the
 * screen reads Secured. Other tests build V2RayVpnService directly with chosen MMKV settings, then
 * check what ShadowVpnBuilder recorded and what MainViewModel hears. Stops come from the button,
 * the scheduled worker, the alarm receiver or a missing config.
 */
package com.belvetec.ang

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.belvetec.ang.service.V2RayVpnService
import com.belvetec.ang.ui.FzMainActivity
import com.belvetec.ang.util.AngConfigManager
import com.belvetec.ang.util.MmkvManager
import com.belvetec.ang.viewmodel.MainViewModel
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.util.Base64

class ConnectionTest : AppTest() {
    private fun color(id: Int) = ContextCompat.getColor(app, id)
    /**
     * Registering a package lets the VPN builder accept it as an allowed or disallowed app.
     */
    private fun install(pkg: String) = shadowOf(app.packageManager).installPackage(
        PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })
    /**
     * A field that ShadowVpnBuilder never set reads as an empty list.
     */
    private fun apps(name: String) = ShadowVpnBuilder.field<List<String>?>(name).orEmpty()

    /** behind the subscription: picks row i of the Germany group (which connects), taps connect, runs the service */
    private fun connect(i: Int, subscribeSecs: Int = 86400, tap: Boolean = true): Pair<FzMainActivity, V2RayVpnService> {
        val a = launch()
        // Seconds since the epoch plus subscribeSecs: the default 86400 ends the subscription a
        // day from now.
        prefs.edit().putInt("subscribe", (System.currentTimeMillis() / 1000).toInt() + subscribeSecs).commit()
        a.showServers(); idle(100)
        val rv = a.dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick(); idle(100)
        rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick(); idle(100)
        if (tap) {
            // Clears earlier starts, so the next service found comes from this tap.
            shadowOf(app).clearStartedServices()
            a.BtnConnectDisconnect.performClick()
        }
        // With tap false, this passes only if selecting the row started the service by itself.
        waitFor { shadowOf(app).peekNextStartedService() != null }
        ShadowChoreographer.setPaused(true) // the outline spins endlessly: frames only as the clock moves
        val s = runStartedService()
        waitFor { a.txtSecured.text == "Secured" }
        return a to s
    }

    private fun stopped(a: FzMainActivity) = a.mainViewModel.isRunning.value == false && a.txtSecured.text == "Unsecured"

    @Test
    fun connectShowsSecuredLookTimerAndDelay() {
        val (a, _) = connect(0)
        // The VPN session name is the server's remarks.
        assertEquals("Germany 1", ShadowVpnBuilder.field<String>("session"))
        assertEquals("Germany 1", MmkvManager.decodeServerConfig(MmkvManager.getSelectServer()!!)!!.remarks)
        assertEquals(color(R.color.colorGreen), a.txtSecured.currentTextColor)
        assertEquals(R.drawable.start, shadowOf(a.BtnConnectDisconnect.drawable).createdFromResId)
        assertEquals(View.VISIBLE, a.txtTimer.visibility)
        // it keeps that look while the delay tests run off the clock: as on a phone where this server answers at once,
        // each answer is awaited, in steps shorter than a frame
        val tests = a.mainViewModel.viewModelScope.coroutineContext.job
        // Acts only while the event text reads Connecting...: it waits in real time for the view
        // model's running jobs, then drains the main looper.
        fun settle() {
            if (a.txtEvent.text != "Connecting...") return
            while (tests.children.any { it.isActive }) Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        settle()
        // 600 steps of 5 ms cover 3 s of looper time, and every sampled text must be Secured.
        val looks = (1..600).map { idle(5); settle(); a.txtSecured.text.toString() }
        assertEquals(setOf("Secured"), looks.toSet())
        val t = a.txtTimer.text
        // The timer must show whole seconds under a minute and must have moved on since it was
        // read.
        waitFor { a.txtTimer.text.matches(Regex("00:00:\\d\\d")) && a.txtTimer.text != t }
        // \p{Nd} accepts decimal digits of any script.
        waitFor(5) { a.txtEvent.text.matches(Regex("Success: Connection took \\p{Nd}+ ms")) }
    }

    @Test
    fun serverTraficPkgRoutesOnlyInstalledPackages() {
        install("org.telegram.messenger")
        connect(1, tap = false)
        // Only the installed package lands in the allowed list.
        assertEquals(listOf("org.telegram.messenger"), apps("allowedApplications"))
    }

    @Test
    fun tappingAgainStopsAndScreenTurnsBack() {
        val (a, s) = connect(0)
        a.BtnConnectDisconnect.performClick()
        waitFor { stopped(a) }
        assertEquals(color(R.color.colorRed), a.txtSecured.currentTextColor)
        assertEquals(R.drawable.stop, shadowOf(a.BtnConnectDisconnect.drawable).createdFromResId)
        // The service ended through its own stopSelf.
        assertTrue(shadowOf(s).isStoppedBySelf)
    }

    @Test
    fun scheduledWorkerStopsRunningVpnWhenTimeIsUp() {
        val (a, _) = connect(0, 5) // WorkManager waits in real time: the subscription ends in 5 s
        val work = WorkManager.getInstance(app).getWorkInfosByTag("fz_worker_tag").get()
        // Exactly one stop job is waiting under the tag.
        assertEquals(1, work.count { it.state == WorkInfo.State.ENQUEUED })
        // 40 gives 400 rounds with at least 8 s of real sleep, enough for the 5 s the work waits
        // in real time.
        waitFor(40) { stopped(a) }
    }

    @Test
    fun alarmReceiverStopsRunningVpn() {
        val (a, _) = connect(0)
        a.vpnKill()
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        val intent = shadowOf(alarm.operation).savedIntent
        // single() fails unless exactly one manifest receiver matches the alarm's intent; that
        // receiver is then run the way the system would deliver the intent.
        val receiver = app.packageManager.queryBroadcastReceivers(intent, 0).single().activityInfo.name
        (Class.forName(receiver).newInstance() as BroadcastReceiver).onReceive(app, intent)
        waitFor { stopped(a) }
    }

    private fun select(link: String): MainViewModel {
        AngConfigManager.importBatchConfig(link, "", true)
        // Selects the last guid in the list, which is the one just imported unless its link was
        // already stored.
        MMKV.mmkvWithID(MmkvManager.ID_MAIN, MMKV.MULTI_PROCESS_MODE).encode(MmkvManager.KEY_SELECTED_SERVER, MmkvManager.decodeServerList().last())
        return MainViewModel(app).apply { startListenBroadcast() }
    }

    /**
     * onStartCommand never reads the intent, so an empty one will do.
     */
    private fun start() = Robolectric.buildService(V2RayVpnService::class.java, Intent()).create().startCommand(0, 1).get()
        .also { idle(100) }

    @Test
    fun serviceFollowsModeAndPerAppSettings() {
        val vm = select("vless://u@127.0.0.1:1#A")
        val set = MMKV.mmkvWithID(MmkvManager.ID_SETTING, MMKV.MULTI_PROCESS_MODE)
        set.encode("pref_mode", "Proxy")
        start()
        // In Proxy mode no interface is built, yet the running state still reaches the view model.
        assertNull(ShadowVpnBuilder.config)
        assertEquals(true, vm.isRunning.value)
        install("a.b")
        set.encode("pref_mode", "VPN")
        set.encode("pref_per_app_proxy", true)
        set.encode("pref_per_app_proxy_set", setOf("a.b", "not.installed"))
        // not.installed is skipped by the service's NameNotFoundException catch.
        start()
        assertEquals(listOf("a.b") to listOf<String>(), apps("allowedApplications") to apps("disallowedApplications"))
        set.encode("pref_bypass_apps", true)
        // With bypass on, the same set moves to the disallowed list.
        start()
        assertEquals(listOf<String>() to listOf("a.b"), apps("allowedApplications") to apps("disallowedApplications"))
    }

    @Test
    fun missingConfigStopsAndUnreachableServerFailsDelay() {
        val vm = MainViewModel(app).apply { startListenBroadcast() }
        MMKV.mmkvWithID(MmkvManager.ID_MAIN, MMKV.MULTI_PROCESS_MODE).encode(MmkvManager.KEY_SELECTED_SERVER, "gone")
        // "gone" names no stored config, so the start fails at once.
        val s = start()
        assertEquals(false, vm.isRunning.value)
        assertTrue(shadowOf(s).isStoppedBySelf)
        assertNull(ShadowVpnBuilder.config)
        val germany3 = select("vmess://" + Base64.getEncoder().encodeToString(
            """{"ps":"Germany 3","add":"127.0.0.1","port":"9","id":"x"}""".toByteArray()))
        // The test expects measureDelay to fail for this server, so the posted text is the
        // connection_test_error one.
        germany3.testCurrentServerRealPing()
        waitFor(5) { germany3.updateTestResultAction.value?.startsWith("Fail to Detect Internet: ") == true }
    }
}
