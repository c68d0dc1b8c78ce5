/*
 * Runs under Robolectric with native graphics, so views really draw into the bitmaps. The fixed
 * screen qualifiers give every run the same screen size.
 */
package com.belvetec.ang

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belvetec.ang.ui.FzMainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The app's start (start.sh runs it, it is no test): FzMainActivity launched as Android launches the manifest's
 * launcher activity, the main looper run for some seconds so that app_init reaches the backend, then the screen's
 * texts printed and the screen (and a dialog that is shown) written as PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(FzMainActivity::class.java, launch).setup().get()
        // Eighty rounds of 100 ms looper time and a 50 ms sleep give 8 s on the main looper's
        // clock. They also give about 4 s of real time for background threads to post their
        // results.
        repeat(80) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
        val root = activity.window.decorView
        println("== main screen (${launch.component!!.className}) ==")
        texts(root)
        println("screenshot: " + shot(root, "main-screen"))
        // The latest dialog may already be dismissed, hence the isShowing check.
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("== dialog ==")
            texts(dialog.window!!.decorView)
            println("screenshot: " + shot(dialog.window!!.decorView, "dialog"))
        }
    }

    private fun texts(v: View) {
        // A hidden view is skipped together with all its children.
        if (v.visibility != View.VISIBLE) return
        // A view without an id (NO_ID is -1) is printed as text.
        if (v is TextView && v.text.isNotEmpty()) println("  " + (if (v.id > 0) v.resources.getResourceEntryName(v.id) else "text") + ": " + v.text)
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i))
    }

    private fun shot(v: View, name: String): String {
        // The view must be laid out, since a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        // The path is relative to the working directory, and a rerun overwrites the file.
        val file = File("target/$name.png")
        // PNG is lossless, so the quality of 100 is ignored.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }
}
