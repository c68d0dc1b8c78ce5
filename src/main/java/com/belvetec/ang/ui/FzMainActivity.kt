/*
 * Runs the main connect screen of a V2Ray-based VPN client. app_init posts an encrypted request to
 * the backend and stores the encrypted reply in the default shared preferences under "it". The
 * reply's callback either rebuilds from a new or changed payload or reuses the cached one through
 * checkAndInitView, and both paths end in app_initView. app_initView applies user data and
 * settings, shows dialogs, imports every server's config_1 and fills the server sheet's data.
 * Connection state comes back through mainViewModel.isRunning into vpnIsRunning, which main-looper
 * loops poll to drive the timer, the status colours and the ping test. The "subscribe" deadline,
 * in Unix seconds, decides whether a connection is unlimited or limited to a timed free session.
 */
package com.belvetec.ang.ui

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.ActionBar
import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.aghajari.waveanimation.AXWaveView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.itsvpn.v2rayproxy.ui.FzCustomAdapter
import com.tbruyelle.rxpermissions.RxPermissions
import com.tencent.mmkv.MMKV
import com.tistory.zladnrms.roundablelayout.RoundableLayout
import com.belvetec.ang.MCrypt
import com.belvetec.ang.R
import com.belvetec.ang.extension.toast
import com.belvetec.ang.service.V2RayServiceManager
import com.belvetec.ang.util.AngConfigManager
import com.belvetec.ang.util.MmkvManager
import com.belvetec.ang.util.Utils
import com.belvetec.ang.viewmodel.MainViewModel
import com.belvetec.ang.viewmodel.SettingsViewModel

import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

import unnamed.FzTelegram

class FzMainActivity : AppCompatActivity() {

    /**
     * Multi-process MMKV store; its "SELECTED_SERVER" entry holds the guid of the server config to
     * start, written by Connect and required by the button and by startV2Ray.
     */
    private val mainStorage by lazy { MMKV.mmkvWithID(MmkvManager.ID_MAIN, MMKV.MULTI_PROCESS_MODE) }
    /**
     * Read only for "pref_mode" in Connect, where a missing value counts as "VPN".
     */
    private val settingsStorage by lazy { MMKV.mmkvWithID(MmkvManager.ID_SETTING, MMKV.MULTI_PROCESS_MODE) }
    lateinit var sharedPreferences: SharedPreferences
    /**
     * A single long-lived Editor from onCreate: a put on it only lands when commit() is called,
     * and each commit also writes anything else queued on it.
     */
    lateinit var editor: SharedPreferences.Editor
    lateinit var viewConnection: RoundableLayout
    lateinit var vip_layout: RoundableLayout
    lateinit var itemImgServer: ImageView
    lateinit var itemTextView: TextView
    lateinit var itemTxtCity: TextView
    lateinit var txtTimer: TextView
    lateinit var txtSub: TextView
    lateinit var txtSelectServer: TextView
    lateinit var txtEvent: TextView
    lateinit var wave: AXWaveView
    lateinit var txtSecured: TextView
    /**
     * The activity itself, set in onCreate and used by the posts and callbacks that must reach the
     * UI thread.
     */
    lateinit var this_: Activity
    lateinit var BtnConnectDisconnect: ImageView
    lateinit var eventView: ConstraintLayout
    lateinit var imgOutline: RoundableLayout
    lateinit var viewStar5: RoundableLayout
    lateinit var progressNetwork: ProgressBar
    lateinit var tl_c: ImageView
    lateinit var img_back: ImageView
    private lateinit var customAdapter: FzCustomAdapter
    lateinit var showProgress: ShowProgress
    /**
     * 1800000 ms is 30 minutes. The timer subtracts it from elapsed time when no subscription is
     * active, and vpnKillV2 and vpnKill use it as the kill delay after a nonzero "time_limit"
     * preference has overwritten it.
     */
    var TimeKill: Long = 1800000
    /**
     * The server_* fields hold the chosen server's display data: loaded from preferences in
     * onCreate, replaced in getServerV2, read by showServers for the sheet's header card.
     */
    var server_image: String = ""
    var server_name: String = ""
    var server_city: String = ""
    var server_token: String = ""
    var FirebaseToken: String = ""
    /**
     * Set to true before each start. While it is true, the isRunning observer stamps "start_time"
     * when the connection comes up.
     */
    var VpnBackIsRunnig: Boolean = false
    /**
     * Mirrors mainViewModel.isRunning and is written only by the observer in setupViewModel; the
     * button, the timer loop, the status loop and getServerV2 all branch on it.
     */
    var vpnIsRunning: Boolean = false
    /**
     * Taken from the payload: 1 shows the ad dialog to every user, and any other value shows it
     * only to users without an active subscription.
     */
    var show_all: Int = 0
    /**
     * Reloaded from "isFirstRunKey" at the start of app_initView. When true, configs are imported
     * with importBatchConfig on the UI thread; afterwards they go through importBatchConfigCASH.
     */
    private var isFirstRun: Boolean = true
    /**
     * Guid/remarks pairs for every cached server config, rebuilt on the UI thread at the end of
     * app_initView and handed to FzCustomAdapter.
     */
    val listServerGID = ArrayList<ObjServerGuid>()
    val configCache = HashMap<String, Int>()
    val mainViewModel: MainViewModel by viewModels()
    private val settingsViewModel: SettingsViewModel by viewModels()

    /**
     * One OkHttp client serves all four backend requests, so they share its connection pool and
     * dispatcher.
     */
    private val client = OkHttpClient()
    // the backend's api-3.php: a setting, so that a run can point it at the backend stand-in
    val apiUrl: String get() = System.getProperty("fz.api.url", "https://api.example/its-show/api/api-3.php")

    /**
     * Launched from Connect when VpnService.prepare returns a consent intent. Only RESULT_OK goes
     * on to startV2Ray; a declined prompt leaves the VPN stopped.
     */
    private val requestVpnPermission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            startV2Ray()
        }
    }

    /**
     * Adds a vertical divider drawn with drawableRes. If the drawable cannot be loaded (null), no
     * decoration is added. Each call adds one more decoration, and showServers calls it once per
     * freshly inflated list.
     */
    fun RecyclerView.setDivider(@DrawableRes drawableRes: Int) {
        val divider = DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        )
        val drawable = ContextCompat.getDrawable(
            context,
            drawableRes
        )
        drawable?.let {
            divider.setDrawable(it)
            addItemDecoration(divider)
        }
    }
    /**
     * The order of steps matters. The locale is set before setContentView so the layout inflates
     * with the fa resources. The preferences and editor are set before anything reads them. Views
     * are bound before the listeners and loops that use them. dialog is created before showServers
     * can be reached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the layout draw behind the transparent status bar.
        window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        window.statusBarColor = Color.TRANSPARENT

        // Force the Persian locale
        val locale = Locale("fa")
        Locale.setDefault(locale)

        val config = Configuration()
        config.locale = locale
        // Updates the base context's resources, so strings this activity resolves afterwards come
        // from the fa configuration.
        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
        setContentView(R.layout.fz_activity_main)
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        this_ = this
        FirebaseApp.initializeApp(this)

        editor = sharedPreferences.edit()
        showProgress = ShowProgress(this)
        //-------------firebase--------
        val token = FirebaseMessaging.getInstance().token
        // The token arrives asynchronously. A non-empty token is stored under "firebase_token" and
        // sent 2 seconds later; an empty one is only logged. FirebaseTokenSend reads
        // "access_token" when it runs, so a token stored by app_initView in the meantime is
        // included.
        token.addOnSuccessListener { newToken: String ->
            if (!TextUtils.isEmpty(newToken)) {
                Log.d("TAG", "retrieve token successful")
                sharedPreferences.edit().putString("firebase_token", newToken).apply()
                FirebaseToken = newToken
                val handler = Handler()
                handler.postDelayed(Runnable {
                    FirebaseTokenSend(newToken) //send token server

                }, 2000)
            } else {
                Log.w("TAG", "token should not be null...");
            }
        }
        // Restores the last chosen server so the card can show it before any payload arrives;
        // missing keys become "".
        server_image = sharedPreferences.getString("server_image", "").toString()
        server_name = sharedPreferences.getString("server_name", "").toString()
        server_city = sharedPreferences.getString("server_city", "").toString()

        vip_layout = findViewById(R.id.vip_layout)
        BtnConnectDisconnect = findViewById(R.id.img_connect_disconnect)
        imgOutline = findViewById(R.id.imgOutline)
        wave = findViewById<AXWaveView>(R.id.wave)
        viewConnection = findViewById(R.id.viewPro)
        itemImgServer = findViewById(R.id.itemImgServer)
        itemTextView = findViewById(R.id.itemTextView)
        itemTxtCity = findViewById(R.id.itemTxtCity)
        txtTimer = findViewById(R.id.txtTimer)
        txtSub = findViewById(R.id.txtSub)
        txtSelectServer = findViewById(R.id.txtSelectServer)
        txtEvent = findViewById(R.id.txtEvent)
        txtSecured = findViewById(R.id.txtSecured)
        eventView = findViewById(R.id.eventView)
        viewStar5 = findViewById(R.id.viewStar5)
        progressNetwork = findViewById(R.id.progressNetwork)
        tl_c = findViewById(R.id.tl_c)
        // The only BottomSheetDialog. Every showServers call replaces its content view, and
        // getServerV2 hides it.
        dialog = BottomSheetDialog(this, R.style.BottomSheetDialog)

        val btnStar5 = findViewById<Button>(R.id.btnStar5)
        // A non-empty "star5" means the rating button was already tapped, so the card stays
        // hidden; app_initView applies the same rule when the payload asks for the card.
        val star5 = sharedPreferences.getString("star5", "").toString()
        if(star5 != ""){
            viewStar5.visibility = View.GONE
        }
        btnStar5.setOnClickListener {
            // Tries the store app's market URI first. If no app handles it,
            // ActivityNotFoundException falls back to the store's web page. "star5" is then saved
            // so the card never returns, and the card is hidden 3 seconds later.
            try {
                val intent = Intent( Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                startActivity(intent)
            }
            sharedPreferences.edit().putString("star5", "true").apply()
            // Delay the hiding of viewStar5 for 3000 milliseconds (3 seconds)
            Handler().postDelayed({
                viewStar5.visibility = View.GONE
            }, 3000)
        }

        vip_layout.setOnClickListener {
            goToPurchaseScreens()
        }
        // Toggles the connection. While running, it clears "start_time", which stops the timer
        // text, and then stops the service. Otherwise it needs both SELECTED_SERVER and
        // "server_token". userCheck runs first and can clear "server_token" for a lapsed pro
        // server, which sends the user to the server list instead of connecting.
        BtnConnectDisconnect.setOnClickListener {
            vibrate()
            if (vpnIsRunning) {
                editor.putString("start_time", "")
                // commit() is synchronous, so "start_time" is already empty when the next timer
                // tick reads it.
                editor.commit()
              Utils.stopVService(this)
            } else {
                if (mainStorage?.decodeString("SELECTED_SERVER")
                        .isNullOrEmpty()
                ) {
                    toast("PLEASE ADD SERVER")
                    showServers()
                }else{
                    userCheck()
                    if (sharedPreferences.getString("server_token", "").toString() == "") {
                        showServers()
                    }else {
                        VpnBackIsRunnig = true
                        // Waits 500 ms, then calls startV2Ray on the main thread.
                        Observable
                            .timer(500, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                startV2Ray()
                            }
                    }

                }
            }
        }

        // servers is still "" here, because only app_initView fills it, so the payload checks
        // inside userCheck are skipped. app_initView posts another userCheck once the payload is
        // loaded.
        userCheck()

        viewConnection.setOnClickListener {
            showServers()
        }
        // Timer loop, run every 1000 ms on the main looper. It only changes the text while
        // vpnIsRunning is true and "start_time" is set. It counts down free time when the
        // "subscribe" deadline has passed and counts up elapsed time otherwise.
        val mainHandlerTimer = Handler(Looper.getMainLooper())
        mainHandlerTimer.post(object : Runnable {
            override fun run() {
                if (isDestroyed) return // the screen is gone: stop repeating
                if (vpnIsRunning) {
                    val start_time = sharedPreferences.getString("start_time", "").toString()
                    val timestampInSeconds_subscribe = sharedPreferences.getInt("subscribe", 0)
                    if (start_time != "") {
                        // The pattern must match the one setupViewModel uses to write
                        // "start_time". Otherwise parse throws ParseException and that tick only
                        // logs.
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        // The free-session branch. Elapsed minus TimeKill stays negative while
                        // time is left. Example: started 10:00:00, TimeKill 30 min, now 10:05:30
                        // gives 330000 − 1800000 = −1470000 ms, so seconds −30, minutes −24, hours
                        // 0, shown as 00:24:30.
                        if ((timestampInSeconds_subscribe - (System.currentTimeMillis() / 1000)) <= 0) {
                            try {
                                val mDate: Date = sdf.parse(start_time)
                                val now = Date()
                                val timeInMilliseconds = now.time - mDate.time - TimeKill
                                val seconds = timeInMilliseconds / 1000 % 60
                                val minutes = timeInMilliseconds / (1000 * 60) % 60
                                val hours = timeInMilliseconds / (1000 * 60 * 60)
                                val days = timeInMilliseconds / (1000 * 60 * 60 * 24)
                                // A start_time later than now, for example after a clock change,
                                // leaves the text as it was.
                                if (mDate.before(now)) {
                                    // seconds becomes positive only after elapsed time passes
                                    // TimeKill with a nonzero remainder. The red text is then set,
                                    // and the return skips postDelayed, which ends this loop for
                                    // the activity instance.
                                    if (seconds > 0) {
                                        txtTimer.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorRed))
                                        // The timer stops once the free time has run out
                                        return
                                    } else {
                                        txtTimer.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorWhite))
                                        // Kotlin's / and % keep the dividend's sign, so the
                                        // negative parts of the countdown are flipped back for
                                        // display.
                                        var fseconds = seconds
                                        var fminutes = minutes % 60
                                        var fhours = hours
                                        if (fseconds < 0) fseconds *= -1
                                        if (fminutes < 0) fminutes *= -1
                                        if (fhours < 0) fhours *= -1
                                        var strSeconds: String = ""
                                        var strMinutes: String = ""
                                        var strHours: String = ""
                                        // Each part is zero-padded to two digits; hours are not
                                        // wrapped at 24.
                                        if (fseconds < 10) strSeconds = "0$fseconds" else strSeconds =
                                            fseconds.toString()
                                        if (fminutes < 10) strMinutes = "0$fminutes" else strMinutes =
                                            fminutes.toString()
                                        if (fhours < 10) strHours =
                                            "0$fhours" else strHours = fhours.toString()
                                        txtTimer.text =
                                            "" + strHours + ":" + strMinutes + ":" + strSeconds
                                    }
                                }
                            } catch (e: ParseException) {
                                e.printStackTrace()
                            }
                        } else {
                            // The active-subscription branch counts up from start_time. Example:
                            // started 09:58:55, now 10:00:00 gives 65000 ms, shown as 00:01:05.
                            try {
                                val mDate: Date = sdf.parse(start_time)
                                val now = Date()
                                val timeInMilliseconds = now.time - mDate.time
                                val seconds = timeInMilliseconds / 1000 % 60
                                val minutes = timeInMilliseconds / (1000 * 60) % 60
                                val hours = timeInMilliseconds / (1000 * 60 * 60)
                                val days = timeInMilliseconds / (1000 * 60 * 60 * 24)
                                if (mDate.before(now)) {
                                    var fseconds = seconds
                                    var fminutes = minutes % 60
                                    var fhours = hours
                                    var strSeconds: String = ""
                                    var strMinutes: String = ""
                                    var strHours: String = ""
                                    if (fseconds < 10) strSeconds = "0$fseconds" else strSeconds =
                                        fseconds.toString()
                                    if (fminutes < 10) strMinutes = "0$fminutes" else strMinutes =
                                        fminutes.toString()
                                    if (fhours < 10) strHours =
                                        "0$fhours" else strHours = fhours.toString()
                                    txtTimer.text =
                                        "" + strHours + ":" + strMinutes + ":" + strSeconds
                                }
                            } catch (e: ParseException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                // Reschedules itself; only the destroyed check and the free-time return stop the
                // chain.
                mainHandlerTimer.postDelayed(this, 1000)
            }
        })

        // An empty server_image counts as "no server chosen", so the card is filled only when one
        // was saved.
        if (server_image != "") {
            Glide.with(this).load(server_image).into(itemImgServer)
            itemTextView.text = server_name
            itemTxtCity.text = server_city
            if (server_city == "") {
                this.runOnUiThread {
                    itemTxtCity.visibility = View.GONE
                }
            }
        }

        itemServerSelect()

        // txtEvent mirrors the view model's test result text, and the status loop below picks the
        // screen's look from that text.
        mainViewModel.updateTestResultAction.observe(this) {
            txtEvent.text = it

        }

        mainViewModel.startListenBroadcast()

        setupViewModel()
        pingTest()
        // Status loop, run every second. "Connecting..." gives a grey bar, the failure texts give
        // a red bar, and any other text while vpnIsRunning gives the green secured look. Each
        // branch restyles on every tick, so the look tracks txtEvent within a second.
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post(object : Runnable {
            override fun run() {
                if (isDestroyed) return // the screen is gone: stop repeating
                if (txtEvent.text == "Connecting...") {
                    BtnConnectDisconnect.setImageResource(R.drawable.stop)
                    txtSecured.text = resources.getString(R.string.unsecured)
                    txtSecured.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorRed))
                    eventView.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.colorGrey))
                    wave.animate().alpha(0.01f).setDuration(1000)
                    imgOutline.animate().cancel()

                } else if (txtEvent.text.contains("Fail to Detect Internet", ignoreCase = true)
                    || txtEvent.text.contains("Internet Unavailable", ignoreCase = true)
                    || txtEvent.text.contains("Error code:", ignoreCase = true)
                    || txtEvent.text.contains("اتصال به اینترنت شناسایی نشد", ignoreCase = true)
                    || txtEvent.text.contains("اینترنت در دسترس نیست", ignoreCase = true)
                    || txtEvent.text.contains("کد خطا:", ignoreCase = true)
                ) {
                    BtnConnectDisconnect.setImageResource(R.drawable.stop)
                    txtSecured.text = resources.getString(R.string.unsecured)
                    txtSecured.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorRed))
                    eventView.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.colorRed))
                    wave.animate().alpha(0.01f).setDuration(1000)
                    imgOutline.animate().cancel()

                } else {
                    if (vpnIsRunning) {
                        // the outline's spin repeats itself: started once, when the screen turns to this look
                        if (txtSecured.text != resources.getString(R.string.secured)) RotateOutlineRunnable(this@FzMainActivity).run()
                        txtSecured.text = resources.getString(R.string.secured)
                        eventView.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.colorGreen))
                        txtSecured.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorGreen))
                        BtnConnectDisconnect.setImageResource(R.drawable.start)

                        //--wave animate
                        wave.animate().alpha(0.9f).setDuration(1000)

                    }
                }

                mainHandler.postDelayed(this, 1000)
            }
        })
        //-----------------app_init-----------------
        app_init()

        // POST_NOTIFICATIONS is a runtime permission only from API 33; a denial just shows a
        // toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            RxPermissions(this).request(Manifest.permission.POST_NOTIFICATIONS).subscribe {
                if (!it) toast(R.string.toast_permission_denied)
            }
        }
        tl_c.setOnClickListener {
            // telegram_ch stays "" until app_initView reads "telegram" from the payload.
            FzTelegram(this).openChannel(telegram_ch.toString(),"")
        }

    }

    /**
     * Looks up the guid of the cached config whose remarks equal title; the last match wins, and
     * no match stores "". It then toggles: a running service is stopped. In "VPN" mode,
     * VpnService.prepare returns null once consent exists, so it starts at once; otherwise it asks
     * for consent first. Other modes start directly.
     */
    fun Connect(config: String, title: String) {

        println("-------------Connect------------" + title)
        var config_guid: String = ""


        // Iterate over the ArrayList and filter items
        for (items in mainViewModel.serversCache) {
            println(items.config.remarks)
            if (items.config.remarks == title) {
                config_guid = items.guid
            }
        }

        println("configconfigconfigconfig :" + config_guid)

        // With an empty server cache nothing is stored, and only a toast is shown.
        if (mainViewModel.serversCache.size != 0) {
            mainStorage?.encode("SELECTED_SERVER", config_guid)
            if (mainViewModel.isRunning.value == true) {
                stopV2Ray()
            } else {
                val mode = settingsStorage?.decodeString("pref_mode") ?: "VPN"
                if (mode == "VPN") {
                    val intent = VpnService.prepare(this)
                    if (intent == null) {
                        startV2Ray()
                    } else {
                        requestVpnPermission.launch(intent)
                    }


                } else {
                    startV2Ray()
                }
            }
        } else {
            toast("Please Add Server Before Connect")

        }

    }

    /**
     * Stops the service, then 5 ms later reports the stop to the backend through
     * timeCheckerNetStop.
     */
    fun stopV2Ray() {
        vibrate()

        Utils.stopVService(this)
        Handler().postDelayed({
            timeCheckerNetStop()
        }, 5)
    }
    /**
     * Before starting, it turns the chosen server's "trafic_pkgs" into per-app proxy settings. A
     * comma-separated list such as "a.b,c.d" becomes the set {"a.b","c.d"} with per-app proxy on.
     * An empty value writes an empty set with per-app proxy off. Bypass mode is always off.
     */
    fun startV2Ray() {
        dataRefresh() // the chosen server's trafic_pkgs, read right below
        var trafic_pkgs = HashSet<String>()
        val trafic_pkgsData = sharedPreferences.getString("trafic_pkgs", "").toString()
        Log.i("trafic_pkgs", "trafic_pkgs")
        Log.i("trafic_pkgs", trafic_pkgsData)
        if(trafic_pkgsData != ""){
            println(trafic_pkgsData)
            val yourArray: List<String> = trafic_pkgsData.split(",")
            Log.i("yourArray", yourArray.size.toString())
            if(yourArray.size == 0){
                trafic_pkgs.add(trafic_pkgsData)
            }else{
                for (element in yourArray) {
                    Log.i("trafic_pkgs111", element)
                    trafic_pkgs.add(element)
                }
            }
            settingsViewModel.startListenPreferenceChange()
            // Each edit().apply() is a separate commit, queued in call order.
            sharedPreferences.edit().putStringSet("pref_per_app_proxy_set", trafic_pkgs).apply()
            sharedPreferences.edit().putBoolean("pref_per_app_proxy", true).apply()
            sharedPreferences.edit().putBoolean("pref_bypass_apps", false).apply()
        }else{
            settingsViewModel.startListenPreferenceChange()
            sharedPreferences.edit().putStringSet("pref_per_app_proxy_set", trafic_pkgs).apply()
            sharedPreferences.edit().putBoolean("pref_per_app_proxy", false).apply()
            sharedPreferences.edit().putBoolean("pref_bypass_apps", false).apply()
        }


        VpnBackIsRunnig = true
        // Without a selected config guid there is nothing to start, so the server list opens
        // instead.
        if (mainStorage?.decodeString("SELECTED_SERVER").isNullOrEmpty()) {
            showServers()
            return
        }
        val timestampInSeconds_subscribe = sharedPreferences.getInt("subscribe", 0)
        // A "subscribe" deadline at or before now hands the start to timeCheckerNet's request. An
        // active subscription starts the service on the main looper and schedules the kill worker
        // for the deadline.
        if ((timestampInSeconds_subscribe - (System.currentTimeMillis() / 1000)) <= 0) {
            timeCheckerNet()
        } else {
            Handler(Looper.getMainLooper()).post {
                V2RayServiceManager.startV2Ray(this_)
            }
            dataRefresh()
           vpnKillV2()
        }
    }
    /**
     * Builds the JSON body by string interpolation, with "timechecker" as the action key and a
     * random "pass" from 0 to 9999999 that changes each plaintext. It encrypts the body with
     * MCrypt, hex-encodes it and posts it as form field "r".
     */
    fun timeCheckerNet(){
        val android_id = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        var  pass = (0..9999999).random()
        val access_token:String = sharedPreferences.getString("access_token", "").toString()
        val server_token:String = sharedPreferences.getString("server_token", "").toString()
        val data = "timechecker"
        val plainText = "{\"$data\":\"\",\"platform\":\"android\",\"server_token\":\"$server_token\",\"access_token\":\"$access_token\",\"device_id\":\"$android_id\",\"device_version\":\"${Build.VERSION.SDK_INT}\",\"device_modelName\":\"\",\"version_code\":\"40\",\"pass\":\"${pass}\"}"
        val key = MCrypt(applicationContext).encrypt(plainText)
        val h = MCrypt.bytesToHex(key)
        Log.i("timeCheck", h)
        val mURL = apiUrl
        val formBody: RequestBody = FormBody.Builder()
            .add("r", h)
            .build()

        val request = Request.Builder()
            .post(formBody)
            .url(mURL)
            .header("User-Agent", "ItsMyApp v2")
            .addHeader("Accept", "application/json; q=0.5")
            .addHeader("Accept", "application/vnd.github.v3+json")
            .build()
        // The retry counter, a limit of 3 and a holder for this activity go to
        // TimeCheckerCallback, which handles the reply.
        val retryCount = Ref.IntRef()
        val activityRef = Ref.ObjectRef<FzMainActivity>()
        activityRef.element = this
        client.newCall(request).enqueue(TimeCheckerCallback(retryCount, 3, this, activityRef))
    }
    /**
     * Sends the same body as timeCheckerNet with "timechecker_stop" as the action key. The reply
     * is not read; count_try only counts calls, up to 10.
     */
    fun timeCheckerNetStop(){
        val android_id = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        var  pass = (0..9999999).random()
        val access_token:String = sharedPreferences.getString("access_token", "").toString()
        val server_token:String = sharedPreferences.getString("server_token", "").toString()
        val data = "timechecker_stop"
        val plainText = "{\"$data\":\"\",\"platform\":\"android\",\"server_token\":\"$server_token\",\"access_token\":\"$access_token\",\"device_id\":\"$android_id\",\"device_version\":\"${Build.VERSION.SDK_INT}\",\"device_modelName\":\"\",\"version_code\":\"40\",\"pass\":\"${pass}\"}"
        val key = MCrypt(applicationContext).encrypt(plainText)
        val h = MCrypt.bytesToHex(key)
        Log.i("timeCheck", h)
        val mURL = apiUrl
        val formBody: RequestBody = FormBody.Builder()
            .add("r", h)
            .build()

        val request = Request.Builder()
            .post(formBody)
            .url(mURL)
            .header("User-Agent", "ItsMyApp v2")
            .addHeader("Accept", "application/json; q=0.5")
            .addHeader("Accept", "application/vnd.github.v3+json")
            .build()
        var count_try:Int =0
        client.newCall(request).enqueue(object :
            Callback {

            override fun onFailure(call: Call, e: IOException) {
                if(count_try < 10){
                    count_try++
                }

                e.printStackTrace()
            }

            override fun onResponse(call: Call, Selected: Response) {
                if (Selected.isSuccessful) {
                    if(count_try < 10){
                        count_try++
                    }

                }
            }
        })
    }
    /**
     * Builds a Persian "you cannot connect for …" message. Zero hours and zero minutes are left
     * out, and seconds are always shown. Example: 3725 gives h=1, m=2, s=5.
     */
    fun secondsToHMS(seconds: Int): String {
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        var ret = ""
        ret += if (h > 0) "$h ساعت و " else ""
        ret += if (m > 0) "$m دقیقه و " else ""
        ret += "$s ثانیه"
        return "شما تا $ret نمیتوانید متصل شوید"
    }
    /**
     * A 10 ms tap. API 31+ gets the vibrator through VibratorManager, and API 26+ uses a one-shot
     * VibrationEffect.
     */
    private fun vibrate() {

        val vibrator: Vibrator

        vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (getSystemService(VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
        } else {
            // on below api levels we will use Vibrator class
            getSystemService(VIBRATOR_SERVICE) as Vibrator
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(
                VibrationEffect
                    .createOneShot(
                        10,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )

            )
        } else {
            vibrator.vibrate(10)
        }

    }

    /**
     * Clears the chosen server's image, name, token and protocol with a synchronous commit, so a
     * caller that reads "server_token" right after sees "". It also resets the card to the "select
     * server" prompt.
     */
    fun removeServer() {
        editor.putString("server_image", "")
        editor.putString("server_name","")
        editor.putString("server_token", "")
        editor.putString("server_protocol","")
        editor.commit()
        itemTextView.text = ""
        itemTxtCity.text = ""
        txtSelectServer.setText(R.string.select_server)
        txtSelectServer.visibility = View.VISIBLE
        itemImgServer.setImageBitmap(null)
    }
    /**
     * Shows the network spinner and, only when no payload is cached yet, the blocking progress
     * popup. It then posts the "app_init" request with the stored access token, FCM token and
     * device id.
     */
    fun app_init() {


        progressNetwork.visibility = View.VISIBLE
        // "it" holds the last encrypted payload exactly as the backend returned it.
        val it = sharedPreferences.getString("it","").toString()

            if (it == "") {
                runOnUiThread {
                    showProgress.showPopup()
                }
            }

        FirebaseToken = sharedPreferences.getString("firebase_token", "").toString()
        val android_id = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)

        var  pass = (0..9999999).random()
        val access_token:String = sharedPreferences.getString("access_token", "").toString()
        val data = "app_init"
        val plainText = "{\"$data\":\"\",\"access_token\":\"$access_token\",\"firebase_token\":\"$FirebaseToken\",\"device_id\":\"$android_id\",\"version_code\":\"40\",\"pass\":\"${pass}\"}"
        val key = MCrypt(applicationContext).encrypt(plainText)
        val h = MCrypt.bytesToHex(key)

        val mURL = apiUrl
        val formBody: RequestBody = FormBody.Builder()
            .add("r", h)
            .build()

        val request = Request.Builder()
            .post(formBody)
            .url(mURL)
            .header("User-Agent", "ItsMyApp v2")
            .addHeader("Accept", "application/json; q=0.5")
            .addHeader("Accept", "application/vnd.github.v3+json")
            .build()

        client.newCall(request).enqueue(object :
                Callback {

            // Runs on an OkHttp thread, so the failure handler is posted to the UI with the cached
            // payload.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                val serverRef = Ref.ObjectRef<String>()
                serverRef.element = it
                runOnUiThread(AppInitOnFailureRunnable(this@FzMainActivity, serverRef))
            }

            // Runs on an OkHttp thread. With a cached payload, it decrypts both and compares the
            // fields below. Any difference wipes the preferences, removes all servers, stores the
            // new payload, rebuilds with oncash=false and resets first-run so every config is
            // imported again. No difference reuses the cache. With no cache, the reply is stored
            // and built directly.
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    response.body?.string()?.let {

                        val it_old = sharedPreferences.getString("it", "").toString()


                            if(it_old != ""){
                                servers = it_old
                                val jsonParser_check = JsonParser()
                                // jsonObject_check holds the cached payload and response_check_old
                                // the new one.
                                val jsonObject_check: JsonObject = jsonParser_check.parse(String(MCrypt(applicationContext).decrypt(servers))).asJsonObject

                                servers = it
                                Log.i("myerror",it)
                                val response_check_old: JsonObject = Gson().fromJson(String(MCrypt(applicationContext).decrypt(servers)), JsonObject::class.java)

                                // Compare the values of each object attribute
                                val areStarsDifferent = response_check_old["star"].asBoolean != jsonObject_check["star"].asBoolean
                                val areUpdateDifferent = response_check_old["update"].asBoolean != jsonObject_check["update"].asBoolean
                                val areAdsDifferent = response_check_old["ads"].asBoolean != jsonObject_check["ads"].asBoolean
                                val areImgDifferent = response_check_old["img"].asString != jsonObject_check["img"].asString
                                val areTitleDifferent = response_check_old["title"].asString != jsonObject_check["title"].asString
                                val areBtnDifferent = response_check_old["btn"].asString != jsonObject_check["btn"].asString
                                // timeads and show_all are compared as JsonElement through equals,
                                // so both being absent (null) counts as equal.
                                val areTimeadsDifferent = response_check_old["timeads"] != jsonObject_check["timeads"]
                                val areshow_allDifferent = response_check_old["show_all"] != jsonObject_check["show_all"]

                                // Compare the "servers" attribute separately
                                val areServersDifferent = response_check_old["servers"].asJsonObject != jsonObject_check["servers"].asJsonObject

                                if (areServersDifferent || areStarsDifferent || areUpdateDifferent || areAdsDifferent ||
                                    areImgDifferent || areTitleDifferent || areBtnDifferent || areTimeadsDifferent || areshow_allDifferent) {
                                    // cleardata removes every key in the default preferences,
                                    // including "it", "access_token", "subscribe" and "star5". The
                                    // new payload is written after it so it survives, and
                                    // app_initView stores the user fields again.
                                    cleardata()
                                    RemoveAllServersRunnable().run()
                                    System.out.println("keys_old != keys")
                                    sharedPreferences.edit().putString("it", it).apply()
                                    app_initView(it,false)
                                    oncashdata = true
                                    isFirstRun = true
                                    sharedPreferences.edit().putBoolean("isFirstRunKey", isFirstRun).apply()

                                } else {
                                    checkAndInitView()
                                }

                            } else {
                                servers = it
                                Log.i("myerror",it)
                                val response_check_old: JsonObject = Gson().fromJson(String(MCrypt(applicationContext).decrypt(servers)), JsonObject::class.java)
                                sharedPreferences.edit().putString("it", it).apply()
                                app_initView(it,false)
                            }

                    }
                }else {
                    // Fall back to the cached data when the request fails
                    checkAndInitView()
                }
            }

        })

    }
    /**
     * Set to true after a rebuild from a changed payload, and reset in checkAndInitView.
     */
    var oncashdata: Boolean = false

    @Throws(Exception::class)
    fun checkAndInitView() {
        oncashdata = false
        System.out.println("dataReceived-------------" + dataReceived)

        val savedData = sharedPreferences.getString("it", "").toString()
        if (savedData != "") {
            app_initView(savedData,true)
        }
    }

    /**
     * The encrypted payload in use; every reader decrypts it again. It stays "" until app_initView
     * runs, and prepareItems and userCheck treat "" as "not loaded".
     */
    var servers: String = ""
    var title_ads: String = ""
    var btn_ads: String = ""
    var img_ads : String  = ""
    /**
     * Hours between ad dialogs, used by shouldShowAds; 12 unless the payload sets "timeads".
     */
    var timeads : Int = 12
    var telegram_ch : String = ""
    var telegram_admin : String = ""

    @Throws(Exception::class)
    fun app_initView(it :String,oncash : Boolean) {
        isFirstRun = sharedPreferences.getBoolean("isFirstRunKey", true)
        this.runOnUiThread {
            showProgress.hidePopup()
            progressNetwork.visibility = View.GONE
        }
        servers = it

        var block_apps = HashSet<String>()
        val gson = Gson()
        val response: JsonObject = gson.fromJson(String(MCrypt(applicationContext).decrypt(servers)), JsonObject::class.java)

        val timestampInSeconds_subscribeImt = Ref.IntRef()
        // Wrapped in an IntRef so TimerUpdateRunnable can read the deadline.
        timestampInSeconds_subscribeImt.element = response.getAsJsonObject("user").get("subscribe").asInt



        sharedPreferences.edit().putString("it", it).apply()
        sharedPreferences.edit().putString("access_token", response.getAsJsonObject("user").get("token").asString).apply()
        // "subscribe" is compared elsewhere against currentTimeMillis()/1000, so it is a deadline
        // in Unix seconds.
        sharedPreferences.edit().putInt("subscribe", response.getAsJsonObject("user").get("subscribe").asInt).apply()
        sharedPreferences.edit().putBoolean("subscribe_active", response.getAsJsonObject("user").get("subscribe_active").asBoolean).apply()
        this_.runOnUiThread {
            userCheck()
        }

        val blockAppsArray = response.get("block_apps").asJsonArray
        for (app in blockAppsArray) {
            val item = app.asString
            block_apps.add(item)
        }
        System.out.print("settingssettings22222")
        settingsViewModel.startListenPreferenceChange()
        // Each entry is {type, key, value}. Types string, boolean, int, float and long are written
        // into the same default preferences under key, and other types are ignored. Example:
        // {"type":"long","key":"time_limit","value":600000} sets the free session used by
        // vpnKillV2 to 10 minutes.
        if(response.has("settings")){
            val settingsArray = response.get("settings").asJsonArray
            for (setting in settingsArray) {
                if(setting.asJsonObject.get("type").asString == "string"){
                    sharedPreferences.edit().putString(setting.asJsonObject.get("key").asString, setting.asJsonObject.get("value").asString).apply()
                }
                if(setting.asJsonObject.get("type").asString == "boolean"){
                    sharedPreferences.edit().putBoolean(setting.asJsonObject.get("key").asString, setting.asJsonObject.get("value").asBoolean).apply()
                }
                if(setting.asJsonObject.get("type").asString == "int"){
                    sharedPreferences.edit().putInt(setting.asJsonObject.get("key").asString, setting.asJsonObject.get("value").asInt).apply()
                }
                if(setting.asJsonObject.get("type").asString == "float"){
                    sharedPreferences.edit().putFloat(setting.asJsonObject.get("key").asString, setting.asJsonObject.get("value").asFloat).apply()
                }
                if(setting.asJsonObject.get("type").asString == "long"){
                    sharedPreferences.edit().putLong(setting.asJsonObject.get("key").asString, setting.asJsonObject.get("value").asLong).apply()
                }
            }
        }

        telegram_admin = response.get("telegram_admin").asString
        telegram_ch = response.get("telegram").asString
        println("telegram_admin-------" + telegram_admin)
        println("telegram_admin-------" + response.has("img"))
        if(response.has("show_all")){
            show_all = response.get("show_all").asInt
        }
        if(response.has("img")){
            img_ads  = response.get("img").asString
        }
        if(response.has("title")){
            title_ads = response.get("title").asString
        }
        if(response.has("btn")){
            btn_ads = response.get("btn").asString
        }
        if(response.has("timeads")){
            timeads = response.get("timeads").asInt
        }

        // An ad needs a non-empty title. show_all 1 shows it to everyone; otherwise only
        // non-subscribers see it. shouldShowAds must also agree, and the timestamp is saved right
        // after the dialog is shown.
        if (title_ads != "") {
            if(show_all == 1){
                if (shouldShowAds()) {
                    runOnUiThread {
                        println("dialog_ads")
                        dialog_ads(
                            this_, img_ads,
                            title_ads, btn_ads,

                            )
                        updateLastShownDate() // Update the timestamp for the last ads display
                    }
                }
            }else{
                if(!response.getAsJsonObject("user").get("subscribe_active").asBoolean){
                    //check show ads
                    if (shouldShowAds()) {
                        runOnUiThread {
                            println("dialog_ads")
                            dialog_ads(
                                this_, img_ads,
                                title_ads, btn_ads,

                                )
                            updateLastShownDate() // Update the timestamp for the last ads display
                        }
                    }
                }
            }

        }
        // showRatingView
        if(response.get("star").asBoolean){
            this_.runOnUiThread {
                val star5 = sharedPreferences.getString("star5", "").toString()
                if(star5 != ""){
                    viewStar5.visibility = View.GONE
                }else{
                    viewStar5.visibility = View.VISIBLE
                }
            }
        }
        // show the remaining subscription time
        this_.runOnUiThread(TimerUpdateRunnable(timestampInSeconds_subscribeImt, this))

        // oncash is false only for a fresh or changed payload, so the update screen, the
        // subscription dialog and the purchase screen appear at most once per new payload, not on
        // cached rebuilds.
        if (!oncash) {
            if(response.get("update").asBoolean ){
                goToUpdateScreens( response.get("update_pkg").asString)
            }

            if (!response.getAsJsonObject("user").get("subscribe_active").asBoolean) {
                this_.runOnUiThread {
                    val vd = ViewDialog(sharedPreferences)
                    vd.showDialog(
                        this_, "",
                        response.get("telegram").asString
                    )
                }
            }
            runOnUiThread(object : Runnable {
                override fun run() {
                }
            })
            if (!response.getAsJsonObject("user").get("subscribe_active").asBoolean && response.has("ads")
                && response.get("ads").asBoolean) {
                runOnUiThread {
                    goToPurchaseScreens()
                }
            }
        }

        val gsonServers: JsonObject = Gson().fromJson(String(MCrypt(applicationContext).decrypt(servers)), JsonObject::class.java)
        val parser = JsonParser()
        val jsoncObject_servers: JsonObject =  parser.parse(String(MCrypt(applicationContext).decrypt(servers))).asJsonObject // get servers
        val servers_models: Set<String> = jsoncObject_servers.get("servers").asJsonObject.keySet()

        println("isFirstRun------------" + isFirstRun)
        // On first run, each config is posted to the UI thread and imported one by one in payload
        // order. Later runs hand each one to importBatchConfigCASH on the IO dispatcher.
        // "isFirstRunKey" is saved as false afterwards.
        if(isFirstRun){
            for (servers_group: String in servers_models) {
                val servers = gsonServers.get("servers").asJsonObject.get(servers_group).asJsonArray // get  servers group name

                for (i in servers) {
                    runOnUiThread {
                        importBatchConfig(i.asJsonObject.get("config_1").asString)
                    }
                }
            }
            isFirstRun = false
            sharedPreferences.edit().putBoolean("isFirstRunKey", isFirstRun).apply()
        }else{
            for (servers_group: String in servers_models) {
                val servers = gsonServers.get("servers").asJsonObject.get(servers_group).asJsonArray // get  servers group name

                for (i in servers) {
                    runOnUiThread {
                        importBatchConfigCASH(i.asJsonObject.get("config_1").asString)
                    }
                }
            }
        }

        // Posted after the import runnables on the same queue, so first-run imports are done when
        // this runs. Imports from importBatchConfigCASH may still be running on IO.
        this_.runOnUiThread(Runnable {
            listServerGID.clear() // on the UI thread, which the server sheet reads it on
            for (items in mainViewModel.serversCache) {

                val c1id: ObjServerGuid = ObjServerGuid()
                c1id.id = items.guid
                c1id.name = items.config.remarks

                println("c1id:" + c1id + " c1name:" + c1id.name)
                listServerGID.add(c1id)

            }
        })

    }

    /**
     * Clears every key in the default preferences. Ad timing lives in the separate
     * "MyAppPreferences" file, so it is kept.
     */
    fun cleardata() {
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.clear()
        editor.apply()
        System.out.println("cleardata -----  ")
    }

    /**
     * True when the last ad was shown on a different calendar day, or at least timeads hours ago;
     * a missing date (never shown) is true. Example: timeads=12, shown today at 08:00, gives false
     * at 19:59 and true at 20:00. The product is Int math, which holds timeads up to 596.
     */
    fun shouldShowAds(): Boolean {
        val sharedPreferences = getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE)
        val lastAdsDate = sharedPreferences.getString("lastAdsDate", null)
        val lastAdsTime = sharedPreferences.getLong("lastAdsTime", 0)

        val currentDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val currentTime = System.currentTimeMillis()

        return lastAdsDate != currentDate || currentTime - lastAdsTime >= (timeads * 60 * 60 * 1000)
    }

    /**
     * Saves today's date and the current millisecond time that shouldShowAds compares against.
     */
    fun updateLastShownDate() {
        val sharedPreferences = getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()

        val currentDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val currentTime = System.currentTimeMillis()

        editor.putString("lastAdsDate", currentDate)
        editor.putLong("lastAdsTime", currentTime)
        editor.apply()
    }

    /**
     * Builds a non-cancelable ad dialog: the image is loaded with Glide, and the button opens
     * btn_ads in the store app package. A 7-second countdown, run by UpdateTimerRunnable with the
     * shared IntRef, reveals the close control.
     */
    private fun dialog_ads(
        activity: Activity, img_ads: String,
        title_ads: String, btn_ads: String,

    ) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.fz_dialog_ads)

        val ticketImage = dialog.findViewById<ImageView>(R.id.ticket_image)
        Glide.with(activity).load(img_ads).into(ticketImage)
        val ticketText = dialog.findViewById<TextView>(R.id.ticket_text)
        if (ticketText != null) {
            ticketText.text = title_ads
        }
        val actionButton = dialog.findViewById<Button>(R.id.button)
        if (actionButton != null) {
            actionButton.setOnClickListener {
                val myIntent = Intent(Intent.ACTION_VIEW)
                myIntent.data = Uri.parse(btn_ads)
                myIntent.setPackage("com.android.vending")
                dialog.dismiss()
                startActivity(myIntent)
            }
        }

        // Count down 7 seconds, then show "X", which closes the dialog
        val progressBarValue = Ref.IntRef()
        progressBarValue.element = 7
        val timerText = dialog.findViewById<TextView>(R.id.timer_text)
        val mainHandler = Handler(Looper.getMainLooper())

        mainHandler.post(UpdateTimerRunnable(progressBarValue, timerText, mainHandler, dialog))

        // Display the dialog
        dialog.show()
    }

        //---FirebaseTokenSend
        fun FirebaseTokenSend(firebase_token :String) {
            var  pass = (0..9999999).random()
            val access_token:String = sharedPreferences.getString("access_token", "").toString()
            val data = "fcm_set"
            val plainText = "{\"$data\":\"\",\"access_token\":\"$access_token\",\"firebase_token\":\"$firebase_token\",\"pass\":\"${pass}\"}"
            val key = MCrypt(applicationContext).encrypt(plainText)
            val s2 = MCrypt.bytesToHex(key)

            val mURL = apiUrl
            val formBody: RequestBody = FormBody.Builder()
                .add("r", s2)
                .build()

            val request = Request.Builder()
                .post(formBody)
                .url(mURL)
                .header("User-Agent", "ItsMyApp v2")
                .addHeader("Accept", "application/json; q=0.5")
                .addHeader("Accept", "application/vnd.github.v3+json")
                .build()

            client.newCall(request).enqueue(object :
                Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        response.body?.string()?.let {
                        }
                    }
                }

            })

        }
        /**
         * Only printed by checkAndInitView.
         */
        private var dataReceived = false

        /**
         * Opens FzUpdate with the payload's "update_pkg" as the "pkg" extra.
         */
        fun goToUpdateScreens(pkg: String) {
            val intent = Intent(this, FzUpdate::class.java)
            intent.putExtra("pkg",pkg)
            startActivity(intent)
        }
        /**
         * Opens FzPurchaseScreens with telegram_admin, which stays "" until a payload is applied.
         */
        fun goToPurchaseScreens() {
            val intent = Intent(this, FzPurchaseScreens::class.java)
            intent.putExtra("telegram_admin",telegram_admin)
            startActivity(intent)
        }
    fun sendMessage(view: View) {
    }
    /**
     * Finds the server whose "name" equals the stored "server_name" in any group and copies its
     * "trafic_pkg" and "msg_box" into preferences; with several matches, the last one wins. Only
     * ParseException is caught, so startV2Ray reads whatever these keys held before when no name
     * matches.
     */
    fun dataRefresh(){

        val this_server_name = sharedPreferences.getString("server_name", "").toString()
        try {
            val gsonServers: JsonObject = Gson().fromJson(String(MCrypt(applicationContext).decrypt(servers)), JsonObject::class.java)// get  servers group name
            val parser = JsonParser()
            val jsoncObject_servers: JsonObject =  parser.parse(String(MCrypt(applicationContext).decrypt(servers))).asJsonObject // get servers
            val servers_models: Set<String> = jsoncObject_servers.get("servers").asJsonObject.keySet()
            for (servers_group: String in servers_models) {
                val servers = gsonServers.get("servers").asJsonObject.get(servers_group).asJsonArray // get  servers group name
                for (i in servers) {
                    if (i.asJsonObject.get("name").asString == this_server_name) {
                        editor.putString("trafic_pkgs", i.asJsonObject.get("trafic_pkg").asString)
                        editor.putString("msg_box", i.asJsonObject.get("msg_box").asString)
                        editor.commit()
                    }

                }
            }
        } catch (e: ParseException) {

        }
    }

    /**
     * Drops the chosen server in two cases. First, its token matches a server with pro 1 while the
     * "subscribe" deadline has passed. Second, its token no longer appears in any group of the
     * payload. Example: a deadline 1000 s away gives vpnKill 1,000,000 ms, and the server is kept.
     */
    fun userCheck() {

        val this_server_name = sharedPreferences.getString("server_token", "").toString()
        if (this_server_name != "") {
            var has = false
            val timestampInSeconds_subscribe = sharedPreferences.getInt("subscribe", 0)
            // The remaining subscription time in milliseconds; zero or negative means expired.
            val vpnKill = (timestampInSeconds_subscribe - (System.currentTimeMillis() / 1000)) * 1000
            Log.i("vpnKill", vpnKill.toString())
            var removeThis = false

            if (vpnKill <= 0) {
                removeThis = true
            }
            // Starts as the stored token and is blanked after a removal, so the not-found check
            // below does not remove the server a second time.
            var is_pro = this_server_name

            val this_server_name22 = sharedPreferences.getString("server_name", "").toString()
            Log.i("userCheck1", this_server_name)
            if (servers != "") {
                try {
                    val gsonServers: JsonObject = Gson().fromJson(String(MCrypt(applicationContext).decrypt(servers)), JsonObject::class.java)// get  servers group name
                    val parser = JsonParser()
                    val jsoncObject_servers: JsonObject =  parser.parse(String(MCrypt(applicationContext).decrypt(servers))).asJsonObject // get servers
                    val servers_models: Set<String> = jsoncObject_servers.get("servers").asJsonObject.keySet()
                    for (servers_group: String in servers_models) {
                        val servers = gsonServers.get("servers").asJsonObject.get(servers_group).asJsonArray // get  servers group name
                        for (i in servers) {
                            val item = ObjServer()
                            if (i.asJsonObject.get("token").asString == is_pro) {
                                if (i.asJsonObject.get("pro").asInt == 1) {
                                    if (removeThis) {
                                        Log.i("userCheck23", "serverRemove")
                                        removeServer()
                                        is_pro = ""
                                    }
                                }
                                has = true
                            }

                        }
                    }
                    if (!has) {
                        if (is_pro != "") {
                            removeServer()
                        }
                    }


                } catch (e: ParseException) {

                }
            }

        }

    }
    /**
     * Schedules FzWorker for when the current session must end: the remaining subscription time,
     * or TimeKill (or a nonzero "time_limit") once the subscription has expired. Example: a
     * deadline 3600 s away gives a 3,600,000 ms delay. Cancelling the tag first keeps only one
     * pending worker.
     */
    fun vpnKillV2() {

        val timestampInSeconds_subscribe = sharedPreferences.getInt("subscribe", 0)
        var vpnKill = (timestampInSeconds_subscribe - (System.currentTimeMillis() / 1000)) * 1000
        Log.i("vpnKill", vpnKill.toString())
        if (vpnKill <= 0) {

            //time_limit
            val time_limit = sharedPreferences.getLong("time_limit",0)
            if(time_limit != 0L){
                 TimeKill = time_limit
            }

            vpnKill = TimeKill
            println("TimeKill : " + time_limit)

        }


        WorkManager.getInstance(applicationContext).cancelAllWorkByTag("fz_worker_tag")
        val updateRequest = OneTimeWorkRequest.Builder(FzWorker::class.java)
            .setInitialDelay(vpnKill, TimeUnit.MILLISECONDS)
            .addTag("fz_worker_tag")
            .build()

        val workManager = WorkManager.getInstance(applicationContext)
        workManager.enqueue(updateRequest)

    }
    /**
     * Computes the same delay as vpnKillV2 but sets an exact alarm that sends a broadcast to
     * FzReceiver. The same intent with request code 0 maps to the same PendingIntent, so each call
     * replaces the previous alarm. setExactAndAllowWhileIdle also fires during Doze.
     */
    fun vpnKill() {

        val timestampInSeconds_subscribe = sharedPreferences.getInt("subscribe", 0)
        var vpnKill = (timestampInSeconds_subscribe - (System.currentTimeMillis() / 1000)) * 1000
        Log.i("vpnKill", vpnKill.toString())
        if (vpnKill <= 0) {
            //time_limit
            val time_limit = sharedPreferences.getLong("time_limit",0)
            if(time_limit != 0L){
                TimeKill = time_limit
            }

            vpnKill = TimeKill
            println("TimeKill : " + time_limit)

        }


        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            0
        }
        val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(applicationContext, FzReceiver::class.java)
        intent.action = "MyBroadcastReceiverAction"// Specify the action for the intent
        val pendingIntent = PendingIntent.getBroadcast(applicationContext, 0, intent, flag)

        val backupMillis =System.currentTimeMillis() + vpnKill

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(backupMillis, pendingIntent), pendingIntent)
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, backupMillis, pendingIntent)
        }

    }

    /**
     * An empty server_image counts as "no server chosen": the prompt is shown and the card is
     * hidden.
     */
    fun itemServerSelect(){
        if (server_image == "") {
            itemImgServer.visibility = View.GONE
            itemTextView.visibility = View.GONE
            txtSelectServer.visibility = View.VISIBLE
        } else {
            txtSelectServer.visibility = View.GONE
            itemImgServer.visibility = View.VISIBLE
            itemTextView.visibility = View.VISIBLE
        }

    }
    //--------------------servers
    val itemsList = ArrayList<ObjServer>()

    lateinit var dialog: BottomSheetDialog

    /**
     * Starts a real-ping test of all configs, inflates a fresh sheet sized to the full width and
     * height/1.2 (for example 2400 px gives 2000 px), and fills it with the top-level rows. The
     * header card shows the current server and hides the sheet when tapped.
     */
    fun showServers() {
        runOnUiThread {
            mainViewModel.testAllRealPing()
        }
        val inflater = layoutInflater
        val sheetView:View = inflater.inflate(R.layout.fz_activity_main_servers, null)

        val recyclerView: RecyclerView = sheetView.findViewById(R.id.recyclerView)
        img_back = sheetView.findViewById(R.id.img_back)
        val roundableLayout = sheetView.findViewById<RoundableLayout>(R.id.RoundableLayout)
        val viewConnectionSelected = sheetView.findViewById<ConstraintLayout>(R.id.viewConnectionSelected)
        val itemImgServer2 = sheetView.findViewById<ImageView>(R.id.itemImgServer)
        val itemTextView2 = sheetView.findViewById<TextView>(R.id.itemTextView)
        val itemTxtCity2 = sheetView.findViewById<TextView>(R.id.itemTxtCity)
        //set Connected server information
        Glide.with(this).load(server_image).into(itemImgServer2)
        itemTextView2.text = server_name
        itemTxtCity2.text = server_city
        if(itemTxtCity2.text.length == 0){
            itemTxtCity2.visibility = View.GONE
        }
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels
        // Set the desired height of the modal
        val desiredHeight = (height / 1.2).toInt()
        val desiredWidth = width

        // Set the modal's height
        val modalLayoutParams = ActionBar.LayoutParams(desiredWidth, desiredHeight)
        roundableLayout.layoutParams = modalLayoutParams

        customAdapter = FzCustomAdapter(itemsList, applicationContext, listServerGID)
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.adapter = customAdapter
        // Must follow the adapter assignment, because prepareItems ends by notifying
        // customAdapter.
        prepareItems()
        recyclerView.setDivider(R.drawable.recycler_view_divider)


        dialog.setContentView(sheetView)
        viewConnectionSelected.setOnClickListener {
            dialog.hide()

        }
        dialog.show()
        // An empty opratorSelect collapses every row. A multi-server group row opens its group; a
        // row inside a group connects. A single-server group row (isConnection) connects directly.
        // Pro rows need "subscribe_active", otherwise the purchase screen opens. A non-empty
        // opratorSelect shows the popup and connects with the row's token.
        customAdapter.setOnArticleClick { listData: ObjServer ->
                println("----------------customAdapter------------------")
                val is_pro = sharedPreferences.getBoolean("subscribe_active",false)
                if (listData.opratorSelect == "") {
                    println("----------------OpratorSelect------------------")
                    val size = itemsList.size
                    for (i in 0 until size) {
                        itemsList[i].opratorShowHide = false
                    }

                        customAdapter.notifyDataSetChanged() // notify the adapter that the data has changed
                    if (!listData.isConnection) {
                        println("----------------isConnection false------------------")
                        viewConnectionSelected.visibility = View.GONE
                        prepareGroupItems(listData.grp)
                        if(listData.only_name){
                            if (listData.pro == 1 && !is_pro) {
                                println("----------------inSub------------------")
                                goToPurchaseScreens()

                            } else {
                                println("----------------inList 22222------------------")
                                getServerV2(listData.config_1,listData.name,listData)
                            }
                        }
                    } else {
                                if (listData.pro == 1 && !is_pro) {
                                    goToPurchaseScreens()
                                    println("----------------inList------------------")

                                } else {
                                    println("----------------inList 111111------------------")
                                    getServerV2(listData.config_1,listData.name,listData)
                                }



                    }
                } else {
                        showMessageBox("")
                                getServerV2(listData.token,listData.opratorSelect,listData)
                }
        }
        // Returns to the top-level rows and shows the current-server card again.
        img_back.setOnClickListener {
            prepareItems()
            val size = itemsList.size
            for (i in 0 until size) {
                itemsList[i].opratorShowHide = false
            }

            viewConnectionSelected.visibility = View.VISIBLE

        }
        if (resources.getString(R.string.is_rtl) == "true") {
            img_back.rotation = 0f
        }
        dialog.show()
    }

    /**
     * Shows the blocking progress popup; getServerV2 hides it once the selection is applied.
     */
    fun  showMessageBox(text: String) {

        showProgress.showPopup()

    }

    /**
     * Saves the row as the chosen server, updates the card, and hides the sheet and the popup. If
     * the VPN is running, it stops it and reconnects 500 ms later through ConnectCallback;
     * otherwise it calls Connect. Connect matches item.name against config remarks, so the names
     * must equal the imported configs' remarks.
     */
    fun getServerV2(text : String, title : String, item: ObjServer) {

        //saved data
        server_image = item.image
        server_name = item.name
        server_city = item.city
        editor.putString("server_token", item.token)
        editor.putString("server_image", item.image)
       editor.putString("server_name", item.name)
        editor.putString("server_protocol",item.protocol)
        editor.commit()
        itemTextView.text = item.name
        itemTxtCity.text = item.city
        // Looper.myLooper()!! requires a calling thread with a Looper; the sheet's click handler
        // runs on the main thread.
        Handler(Looper.myLooper()!!).postDelayed({
            //imageview
            Glide.with(applicationContext).load(item.image).into(itemImgServer)
        }, 1)

        runOnUiThread(Runnable {
            itemTextView.text = server_name
            itemTxtCity.text = server_city
            Glide.with(applicationContext).load(server_image).into(itemImgServer)
            itemServerSelect()

            dialog.hide()
            showProgress.hidePopup()

            if (vpnIsRunning) {
                stopV2Ray()
                Observable
                    .timer(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ConnectCallback(this)::invoke)

            } else {
                Connect(item.config_1, item.name)
            }
        })
    }
    /**
     * Without a loaded payload, it shows the alert and returns. Otherwise it lists only the first
     * server of each group and flags a single-server group as isConnection. Example: groups
     * A=[a1,a2] and B=[b1] give rows a1, which opens group A, and b1, which connects.
     */
    private fun prepareItems() {
        if (servers == "") {
            ViewDialog(sharedPreferences).showDialogAlert(
                this_,
                "",
                ""
            )
            return
        }
        try {
            viewGoneAnimator(img_back)
            itemsList.clear()
            val gsonServers: JsonObject =
                Gson().fromJson(
                    String(MCrypt(applicationContext).decrypt(servers)),
                    JsonObject::class.java
                )// get  servers group name
            val jsoncObject_servers: JsonObject =
                JsonParser().parse(String(MCrypt(applicationContext).decrypt(servers))).asJsonObject // get servers
            val servers_models: Set<String> = jsoncObject_servers.get("servers").asJsonObject.keySet()
            for (model: String in servers_models) {
                val element = gsonServers.get("servers").asJsonObject.get(model)
                val servers =
                    element.asJsonArray // get  servers group name

                // only the first server of each group is listed
                for ((i, it) in servers.withIndex()) {
                    if (i == 0) {
                        val item = ObjServer()
                        println("element.asJsonObject")
                        item.name = it.asJsonObject.get("name").asString
                        item.image = it.asJsonObject.get("image").asString
                        item.token = it.asJsonObject.get("token").asString
                        item.protocol = it.asJsonObject.get("protocol").asString
                        item.pro = it.asJsonObject.get("pro").asInt
                        item.pressure = it.asJsonObject.get("pressure").asInt
                        item.grp = it.asJsonObject.get("group").asString
                        item.city = it.asJsonObject.get("city").asString
                        item.config_1 = it.asJsonObject.get("config_1").asString
                        item.config_2 = it.asJsonObject.get("config_2").asString
                        item.config_3 = it.asJsonObject.get("config_3").asString
                        item.networkImg = it.asJsonObject.get("network_icon").asString
                        // The whole group's size, not the row index, decides whether a tap
                        // connects directly.
                        if (element.asJsonArray.size() == 1) {
                            item.isConnection = true
                        }

                        itemsList.add(item)


                    }
                }

            }
            customAdapter.notifyDataSetChanged() // notify the adapter that the data has changed
        } catch (e: ParseException) {
            ViewDialog(sharedPreferences).showDialogAlert(this_, "", "")
        }
    }
    /**
     * Lists every server whose "group" equals grp_name, searching all group keys, and marks each
     * row only_name so a tap connects. It also fades the back button in.
     */
    private fun prepareGroupItems(grp_name : String) {
        if (servers == "") {
            ViewDialog(sharedPreferences).showDialogAlert(
                this_,
                "",
                ""
            )
            return
        }
        try {
            viewVisibleAnimator(img_back)
            itemsList.clear()
            val gsonServers: JsonObject =
                Gson().fromJson(
                    String(MCrypt(applicationContext).decrypt(servers)),
                    JsonObject::class.java
                )// get  servers group name
            val jsoncObject_servers: JsonObject =
                JsonParser().parse(String(MCrypt(applicationContext).decrypt(servers))).asJsonObject // get servers
            val servers_models: Set<String> = jsoncObject_servers.get("servers").asJsonObject.keySet()
            for (model: String in servers_models) {

                val servers =
                    gsonServers.get("servers").asJsonObject.get(model).asJsonArray // get  servers group name
                for (it in servers) {
                    if (it .asJsonObject.get("group").asString == grp_name){
                        val item = ObjServer()
                        item.name = it.asJsonObject.get("name").asString
                        item.image = it.asJsonObject.get("image").asString
                        item.token = it.asJsonObject.get("token").asString
                        item.protocol = it.asJsonObject.get("protocol").asString
                        item.pro = it.asJsonObject.get("pro").asInt
                        item.pressure = it.asJsonObject.get("pressure").asInt
                        item.grp = it.asJsonObject.get("group").asString
                        item.city = it.asJsonObject.get("city").asString
                        item.config_1 = it.asJsonObject.get("config_1").asString
                        item.config_2 = it.asJsonObject.get("config_2").asString
                        item.config_3 = it.asJsonObject.get("config_3").asString
                        item.networkImg = it.asJsonObject.get("network_icon").asString
                        item.only_name = true

                        itemsList.add(item)
                    }

                }
            }
            customAdapter.notifyDataSetChanged() // notify the adapter that the data has changed
        } catch (e: ParseException) {
            ViewDialog(sharedPreferences).showDialogAlert(this_, "", "")
        }
    }
    /**
     * The fade changes only alpha, so the view stays laid out and clickable.
     */
    private fun viewGoneAnimator(view: View) {
        view.animate()
            .alpha(0.0f)
            .setDuration(250)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                }
            })
    }
    private fun viewVisibleAnimator(view: View) {
        view.animate()
            .alpha(1.0f)
            .setDuration(250)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                }
            })
    }

    /**
     * Tries to import the text as given. If nothing is imported, it retries with Utils.decode of
     * the text, which throws on a null server. The server list reloads only when something was
     * imported.
     */
    fun importBatchConfig(server: String?, subid: String = "") {
        val subid2 = if (subid.isEmpty()) {
            mainViewModel.subscriptionId
        } else {
            subid
        }
        // append is decided by the subid that was passed in
        val append = subid.isEmpty()
        var count = AngConfigManager.importBatchConfig(server, subid2, append)
        if (count <= 0) {
            count = AngConfigManager.importBatchConfig(Utils.decode(server!!), subid2, append)
        }
        if (count > 0) {
            mainViewModel.reloadServerList()
        }
    }
    /**
     * Runs the cached-import task on a new IO scope that is not tied to this activity, so it keeps
     * running after the screen closes; callers ignore the returned Job.
     */
    fun importBatchConfigCASH(server: String?, subid: String = ""): Job {
        val job = CoroutineScope(Dispatchers.IO).launch {
            importBatchConfigCashTask(server, subid)
        }
        return job
    }
//--------------------
    fun slideUp(view: View) {
        view.visibility = View.VISIBLE
        val animate = TranslateAnimation(
            0F,  // fromXDelta
            0F,  // toXDelta
            view.height.toFloat(),  // fromYDelta
            0F
        ) // toYDelta
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)
    }

    // slide the view from its current position to below itself
    fun slideDown(view: View) {
        // The height is read when called; a view not yet laid out has height 0 and does not move.
        val animate = TranslateAnimation(
            0F,  // fromXDelta
            0F,  // toXDelta
            0F,  // fromYDelta
            view.height.toFloat()
        ) // toYDelta
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)
    }
    //--------------------
    private fun setupViewModel() {
        // Refreshes the sheet on list updates, but only when rows exist, since customAdapter is
        // lateinit until showServers runs.
        mainViewModel.updateListAction.observe(this) { index ->
            println("setupViewModelsetupViewModelsetupViewModel : " + index)
            if(itemsList.size > 0){
                customAdapter.notifyDataSetChanged() // notify the adapter that the data has changed
            }
        }
        mainViewModel.updateTestResultAction.observe(this) { index ->
        }
        // While running, the status bar slides down, the timer shows, and "start_time" is stamped
        // when a start was requested. When stopped, the red unsecured look returns and the outline
        // animation stops.
        mainViewModel.isRunning.observe(this) { isRunning ->
            vpnIsRunning = isRunning
            if (vpnIsRunning) {
                slideDown(eventView)
                txtTimer.visibility = View.VISIBLE
                if (VpnBackIsRunnig) {
                    // The pattern must match the timer loop's parser.
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val currentDateandTime = sdf.format(Date())
                    editor.putString("start_time", currentDateandTime)
                    editor.commit()
                }

            } else {
                BtnConnectDisconnect.setImageResource(R.drawable.stop)

                slideUp(eventView)
                txtSecured.text = resources.getString(R.string.unsecured)
                txtSecured.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorRed))
                eventView.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.colorRed))
                wave.animate().alpha(0.01f).setDuration(1000)
                imgOutline.animate().cancel()
            }
        }

        mainViewModel.startListenBroadcast()

    }
    /**
     * Tests the real ping of the current server every 2 seconds while the VPN is running.
     */
    private fun pingTest() {
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post(object : Runnable {
            override fun run() {
                if (isDestroyed) return // the screen is gone: stop repeating
                if (mainViewModel.isRunning.value == true) {
                    mainViewModel.testCurrentServerRealPing()
                }


                mainHandler.postDelayed(this, 2000)
            }
        })
    }

    //------------------onResume
    /**
     * Handle events after the activity run in the background
     */
    override fun onResume() {
        super.onResume()
            Log.i("fzMain0", "onResume" )
        // Another component can set "charge_status" to "true" to ask for a fresh payload. The flag
        // is reset before app_init so the reload happens only once.
        if(sharedPreferences.getString("charge_status","").toString() == "true"){
            Log.i("fzMain0","true")
            sharedPreferences.edit().putString("charge_status","false").apply()
            app_init()
        }

        // Reloads the view model's server list every time the screen returns.
        mainViewModel.reloadServerList()

    }

    //------------------onPause
    /**
     * Event handling after the activity is paused.
     * Called when the activity is paused, meaning it's partially visible but another activity is in the foreground.
     * At this point, any long-running animations or processes should be paused or stopped.
     */
    override fun onPause() {
        super.onPause()
            Log.i("fzMain0", "onPause" )
        // Fades the wave out and stops the outline animation while the screen is not in front.
        wave.animate().alpha(0.01f).setDuration(1000)
        imgOutline.animate().cancel()

    }

    //------------------onStop
    /**
     * Event handling after the activity is stopped.
     * The running animations are stopped here.
     */
    override fun onStop() {
        super.onStop()

        // Repeats the onPause cleanup in case the activity stops without a matching onPause effect
        // still running.
        wave.animate().alpha(0.01f).setDuration(1000)
        imgOutline.animate().cancel()

    }

    /**
     * Logs the back press.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // Logged after super, which normally finishes the activity.
        Log.i("fzMain0", "onBackPressed" )
    }

}
