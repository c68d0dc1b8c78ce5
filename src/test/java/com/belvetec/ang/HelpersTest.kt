/*
 * Robolectric tests of how the main screen behaves over time: the subscription label and its
 * colour, cached servers with one alert when the backend is down, the time-limit alert and its
 * request retries, the ads countdown, replaced server data and the spinning connect outline. The
 * helpers drive the server sheet as a user would. choose opens the sheet, taps row 0 to open the
 * first group, then taps row i inside it. alerts counts AlertDialogs whose title or message
 * matches, across all dialogs shown in the test, so each repeated alert raises the count.
 */
package com.belvetec.ang

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belvetec.ang.ui.FzMainActivity
import com.belvetec.ang.util.MmkvManager
import com.belvetec.ang.util.Utils
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

class HelpersTest : AppTest() {
    private fun color(id: Int) = ContextCompat.getColor(app, id)
    private fun alerts(text: String) = ShadowDialog.getShownDialogs()
        .count { it is AlertDialog && text in listOf(shadowOf(it).title, shadowOf(it).message) }
    private fun rows(a: FzMainActivity) = a.dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out yet. The idle
     * before the click lets the list lay out, so the !! fails only on a row that really is
     * missing.
     */
    private fun tap(a: FzMainActivity, i: Int) {
        idle(300)
        rows(a).findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        idle(300)
    }
    private fun choose(a: FzMainActivity, i: Int) {
        // Row 0 opens the Germany group, whose rows then read Germany 1, 2 and 3, so choose(a, 1)
        // picks Germany 2.
        a.showServers(); tap(a, 0); tap(a, i)
    }
    private fun names() = MmkvManager.decodeServerList().map { MmkvManager.decodeServerConfig(it)!!.remarks }

    @Test
    fun subscriptionTimeShowsEndedInRedAndDaysLeftInGreenUntilTheScreenIsDestroyed() {
        val a = launch()
        assertEquals("اشتراک شما به پایان رسیده", a.txtSub.text)
        assertEquals(color(R.color.colorRed), a.txtSub.currentTextColor)
        // The cached backend answer is kept encrypted as hex under "it". Its user.subscribe is
        // moved to two days and ten minutes from now, and the ten minutes keep the remainder above
        // two whole days while the test runs.
        val answer = JsonParser.parseString(String(MCrypt(app).decrypt(prefs.getString("it", "")!!))).asJsonObject
        answer.getAsJsonObject("user").addProperty("subscribe", System.currentTimeMillis() / 1000 + 2 * 86400 + 600)
        prefs.edit().putString("it", MCrypt.bytesToHex(MCrypt(app).encrypt(answer.toString()))).commit()
        // With the backend stopped, the second launch can only use the edited cached answer.
        stopBackendNow()
        val b = launch()
        assertTrue(b.txtSub.text.toString(), b.txtSub.text.startsWith("شما 2 روز"))
        assertEquals(color(R.color.colorGreen), b.txtSub.currentTextColor)
        screens.forEach { it.pause().stop().destroy() } // nothing the screens started repeats after that
        waitFor(20) { shadowOf(Looper.getMainLooper()).nextScheduledTaskTime == Duration.ZERO } // late answers from other threads run too
    }

    @Test
    fun startWithBackendDownShowsCachedServersAndAlert() {
        launch()
        stopBackendNow()
        val b = launch()
        // The failed fetch yields exactly one unreachable alert, while the cached list still fills
        // the sheet.
        assertEquals(1, alerts(app.getString(R.string.server_unreachable)))
        b.showServers(); idle(300)
        assertEquals(listOf("Germany 1", "Netherlands 1"), (0..1).map {
            rows(b).findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.itemServerName).text.toString()
        })
    }

    @Test
    fun connectWithoutSubscriptionShowsTimeLimitOncePerTapAndRetriesThreeTimes() {
        val a = launch()
        val limit = "محدودیت زمان"
        choose(a, 0)
        waitFor { alerts(limit) == 1 }
        val button = a.findViewById<View>(R.id.img_connect_disconnect)
        button.performClick()
        waitFor { alerts(limit) == 2 }
        // Looper time plus wall time gives any late answer the chance to post another alert, so a
        // count still at 2 proves one alert per tap.
        idle(1000); Thread.sleep(1000); idle(100)
        assertEquals(2, alerts(limit))

        val port = backend!!.address.port
        stopBackendNow()
        val tries = AtomicInteger()
        // A server on the same loopback port takes the stopped backend's place, so the app's next
        // requests land here.
        backend = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { // counts and fails
                val r = String(it.requestBody.readAllBytes()).substringAfter("r=")
                // The body is a form field r that holds the encrypted request, and only time-check
                // requests are counted.
                if (String(MCrypt(app).decrypt(r)).startsWith("{\"timechecker\"")) tries.incrementAndGet()
                it.close()
            }
            start()
        }
        button.performClick()
        // Waiting for the fourth try and then finding exactly 4 shows one request plus three
        // retries and no more, and none of them adds an alert.
        waitFor { tries.get() >= 4 }
        idle(1000); Thread.sleep(2000); idle(100)
        assertEquals(4, tries.get())
        assertEquals(2, alerts(limit))
    }

    @Test
    fun adsDialogCountsDownThenXCloses() {
        launch()
        // The ads dialog is the shown dialog that holds timer_text.
        val d = ShadowDialog.getShownDialogs().first { it.findViewById<View>(R.id.timer_text) != null }
        val t = d.findViewById<TextView>(R.id.timer_text)
        val seen = linkedSetOf<String>()
        // A tap during the countdown must leave the dialog showing, as the check after the
        // countdown confirms.
        t.performClick()
        assertFalse(shadowOf(d).isCancelable)
        // Each poll adds the current text, and the linked set keeps first-seen order without
        // repeats, so every count from 7 down must appear once.
        waitFor { seen += t.text.toString(); t.text == "X" }
        assertEquals(listOf("7", "6", "5", "4", "3", "2", "1", "X"), seen.toList())
        assertTrue(d.isShowing)
        t.performClick(); idle(100)
        assertFalse(d.isShowing)
    }

    @Test
    fun changedDataLeavesOnlyNewServers() {
        launch()
        val first = MmkvManager.decodeServerList()
        // The name is replaced both as plain text and in URL-encoded form, with %20 for the space.
        editData("Germany 2", "Spain 7"); editData("Germany%202", "Spain%207")
        val c = launch()
        // Germany 2 is gone and Spain 7 is added, and no guid from the first run survives, so the
        // list was rebuilt rather than patched.
        assertEquals(listOf("Germany 1", "Germany 3", "Netherlands 1", "Spain 7"), names().sorted())
        assertTrue(MmkvManager.decodeServerList().none { it in first })
        // The view model's cache follows the stored order.
        assertEquals(names(), c.mainViewModel.serversCache.map { it.config.remarks })
    }

    @Test
    fun connectedOutlineSpinsUntilStopAndAnotherServerReconnects() {
        ShadowChoreographer.setPaused(true) // frames follow the clock
        val a = launch()
        // A subscription a day ahead lets connecting pass the time limit that the earlier test
        // runs into.
        prefs.edit().putInt("subscribe", (System.currentTimeMillis() / 1000).toInt() + 86400).commit()
        choose(a, 0)
        runStartedService()
        // A rotation above 400 degrees is more than one full turn, so the outline keeps spinning
        // while connected.
        waitFor { a.imgOutline.rotation > 400 }
        choose(a, 1)
        // Choosing another server while connected starts the service again.
        waitFor { shadowOf(app).peekNextStartedService() != null }
        runStartedService()
        waitFor { a.vpnIsRunning }
        // The new session takes the name of the group's second row.
        assertEquals("Germany 2", ShadowVpnBuilder.field<String>("session"))
        Utils.stopVService(a)
        waitFor { !a.vpnIsRunning }
        // After the stop, three seconds of frames leave the rotation unchanged.
        val r = a.imgOutline.rotation
        idle(3000)
        assertEquals(r, a.imgOutline.rotation)
    }
}
