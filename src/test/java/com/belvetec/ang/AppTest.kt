/*
 * Base class for Robolectric tests of the whole app. Before each test it copies the backend data
 * to a temp file, starts Api3Server on a free port, publishes its URL in the fz.api.url property
 * and resets static state left by earlier tests. Helpers launch the main screen, advance the main
 * looper until a condition holds, and run the service the app started.
 */
package com.belvetec.ang

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.work.impl.WorkManagerImpl
import com.belvetec.ang.service.V2RayVpnService
import com.belvetec.ang.ui.FzMainActivity
import com.sun.net.httpserver.HttpServer
import fzbackend.Api3Server
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.time.Duration

/** Runs the app as Android does, against the backend stand-in on this machine (a copy of its data file). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * The per-test copy, so editData changes only this test's data.
     */
    lateinit var data: Path
    var backend: HttpServer? = null

    @Before
    fun startBackend() {
        data = Files.createTempDirectory("backend").resolve("data.json")
        Files.copy(Paths.get("stubs/backend/data.json"), data)
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        backend = Api3Server.start(0, data)
        System.setProperty("fz.api.url", "http://127.0.0.1:${backend!!.address.port}/api-3.php")
        // A null prepare result makes VpnService.prepare report the app as already allowed, so no
        // consent screen comes up.
        ShadowVpnService.setPrepareResult(null)
        ShadowVpnBuilder.config = null
        // WorkManager keeps its instance in a static field: start it anew with this test's app
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        // so does the view models' factory: else they keep an earlier test's app
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
    }

    @After
    fun stopBackend() {
        backend?.stop(0)
    }

    fun stopBackendNow() {
        backend?.stop(0)
        // Nulled so the @After stop finds nothing left to stop.
        backend = null
    }

    fun editData(old: String, new: String) {
        // Replaces every occurrence, as plain text, in the copy.
        Files.writeString(data, Files.readString(data).replace(old, new))
    }

    /** the screens launch() started, to drive their lifecycle further */
    val screens = ArrayList<ActivityController<FzMainActivity>>()

    /** FzMainActivity as the manifest launches it, run until app_init has answered */
    fun launch(): FzMainActivity {
        val screen = Robolectric.buildActivity(FzMainActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        screens += screen
        val activity = screen.get()
        // The screen counts as ready only once the "it" preference is non-empty and the server
        // guids are loaded.
        waitFor { prefs.getString("it", "") != "" && activity.listServerGID.isNotEmpty() }
        return activity
    }

    /** runs the main looper (100 ms steps) until the condition holds */
    fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
        // With the default 10 this makes 100 rounds: the looper clock moves 10 s in all, while
        // about 2 s of real sleep let background threads answer.
        repeat(seconds * 10) {
            if (condition()) return
            idle(100)
            Thread.sleep(20)
        }
        // Throws IllegalStateException with this message if the condition still fails.
        check(condition()) { "condition not met in $seconds s" }
    }

    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Android creates the VPN service that the app started */
    fun runStartedService(): V2RayVpnService {
        // nextStartedService consumes the intent, so a second call needs another start.
        val intent: Intent = shadowOf(app).nextStartedService ?: error("no service started")
        val service = Robolectric.buildService(V2RayVpnService::class.java, intent).create().startCommand(0, 1).get()
        // Lets the service's broadcasts reach their receivers.
        idle(100)
        return service
    }
}
