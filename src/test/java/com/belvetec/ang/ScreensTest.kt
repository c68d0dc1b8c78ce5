/*
 * UI tests of the screens and dialogs reached from the main screen: the server sheet's rows and
 * taps, the purchase and update screens and the links their buttons open, the start-up alerts, and
 * the alert for an unreachable backend. Started activities are read from Robolectric's queue one
 * intent at a time. A screen that an intent starts is built from that intent so its button can be
 * tested.
 */
package com.belvetec.ang

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvetec.ang.ui.FzMainActivity
import com.belvetec.ang.ui.FzPurchaseScreens
import com.belvetec.ang.ui.FzUpdate
import com.belvetec.ang.ui.ViewDialog
import com.belvetec.ang.util.MmkvManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class ScreensTest : AppTest() {
    /**
     * nextStartedActivity takes the intent off the queue, so each call returns the following
     * start.
     */
    private fun next() = shadowOf(app).nextStartedActivity
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun alert() = ShadowAlertDialog.getLatestAlertDialog()
    private fun AlertDialog.message() = shadowOf(this).message.toString()

    @Test
    fun serverSheetListsServersAndTapsReachHandler() {
        val a = launch()
        a.findViewById<View>(R.id.viewPro).performClick()
        val rv = a.dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Idling first lets the list lay out the row; without it the view holder is null.
        val row = { i: Int -> idle(100); rv.findViewHolderForAdapterPosition(i)!!.itemView }
        val cells = { i: Int -> listOf(R.id.itemServerName, R.id.itemServerCity, R.id.itemServerLoad).map { row(i).text(it) } }
        // Group rows show a name, a city and a load.
        assertEquals(listOf("Germany 1", "Frankfurt", "35%", "Netherlands 1", "Amsterdam", "20%"), cells(0) + cells(1))
        // Only the Netherlands row carries the pro badge, and tapping it opens the purchase screen
        // instead of the group.
        assertEquals(listOf(false, true), (0..1).map { row(it).shown(R.id.itemServerPro) })
        row(1).performClick()
        assertEquals(FzPurchaseScreens::class.java.name, next().component!!.className)
        // Waiting until every server has a stored delay makes sure the delay cells are filled once
        // the group opens.
        waitFor { a.listServerGID.all { MmkvManager.decodeServerDelay(it.id) != null } }
        row(0).performClick()
        // The opened Germany group lists its servers. The third has no city and shows timeout, and
        // the first shows a delay such as "120 ms".
        assertEquals(listOf("Germany 1", "Germany 2", "Germany 3"), (0..2).map { row(it).text(R.id.itemServerName) })
        assertFalse(row(2).shown(R.id.itemServerCity))
        assertEquals("timeout", row(2).text(R.id.itemServerDelay))
        val ms = row(0).text(R.id.itemServerDelay)
        assertTrue("delay: '$ms'", ms.matches(Regex("\\d+ ms")))
    }

    @Test
    fun vipButtonOpensPurchaseScreenWhoseButtonOpensTelegram() {
        launch().findViewById<View>(R.id.vip_layout).performClick()
        val intent = next()
        // The admin name rides in the intent, and the purchase screen built from that intent turns
        // it into a t.me link.
        assertEquals("belvetec_admin", intent.getStringExtra("telegram_admin"))
        Robolectric.buildActivity(FzPurchaseScreens::class.java, intent).setup().get()
            .findViewById<View>(R.id.btnContactAdmin).performClick()
        val tg = next()
        assertEquals(Intent.ACTION_VIEW, tg.action)
        assertEquals("https://t.me/belvetec_admin", tg.dataString)
    }

    @Test
    fun updateFlagOpensUpdateScreenWhoseButtonOpensStore() {
        // Flipping the backend's update flag makes the launch start the update screen.
        editData("\"update\": false", "\"update\": true")
        launch()
        val intent = next()
        assertEquals(FzUpdate::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(FzUpdate::class.java, intent).setup().get()
            .findViewById<View>(R.id.btnUpdate).performClick()
        assertEquals("market://details?id=com.belvetec.ang", next().dataString)
    }

    @Test
    fun dialogsShowTheirTexts() {
        val a = launch()
        alert().run {
            // With no subscription, the first alert says so, and its positive button opens the
            // channel.
            assertEquals(app.getString(R.string.no_subscription), message())
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        idle(100)
        assertEquals("https://t.me/belvetec_channel", next().dataString)
        // The server name is saved and the data refreshed before the message box is built, and the
        // shown text carries that name.
        a.sharedPreferences.edit().putString("server_name", "Germany 1").commit()
        a.dataRefresh()
        ViewDialog(a.sharedPreferences).showDialogMsgBox(a, prefs.getString("msg_box", "")!!, a.telegram_admin)
        alert().run {
            assertEquals("Welcome to Germany 1", message())
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        idle(100)
        assertEquals("https://t.me/belvetec_admin", next().dataString)
    }

    @Test
    fun unreachableBackendShowsAlert() {
        // With no backend from the start, the alert comes only after the failed request, hence the
        // wait rather than a direct check.
        stopBackendNow()
        Robolectric.buildActivity(FzMainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        waitFor { alert()?.message() == app.getString(R.string.server_unreachable) }
    }
}
