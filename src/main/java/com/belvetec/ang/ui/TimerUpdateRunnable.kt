package com.belvetec.ang.ui

import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.belvetec.ang.R
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

// کلاس Runnable برای آپدیت تایمر
class TimerUpdateRunnable(
    private val sub: Ref.IntRef,
    private val activity: FzMainActivity
) : Runnable {
    override fun run() {
        if (activity.isDestroyed) return // the screen is gone: its count ends here
        // بررسی اگر زمان گذشته باشد، عملیات خاصی انجام بدهیم
        if (sub.element - (System.currentTimeMillis() / 1000) <= 0) {
            activity.txtSub.text = "اشتراک شما به پایان رسیده"
            activity.txtSub.setTextColor(
                ContextCompat.getColor(
                    activity.applicationContext,
                    R.color.colorRed
                )
            )
        } else {
            val handler = Handler(Looper.getMainLooper())
            val totalSeconds = sub.element - (System.currentTimeMillis() / 1000)
            val days = TimeUnit.SECONDS.toDays(totalSeconds).toInt()
            // Example: 93784 seconds gives 1 day, 26 - 24 = 2 hours and 1563 - 26 * 60 = 3
            // minutes.
            val hours = TimeUnit.SECONDS.toHours(totalSeconds) - (days * 24)
            val minutes = TimeUnit.SECONDS.toMinutes(totalSeconds) - (TimeUnit.SECONDS.toHours(totalSeconds) * 60)
            val seconds = TimeUnit.SECONDS.toSeconds(totalSeconds)
            val minutes1 = TimeUnit.SECONDS.toMinutes(totalSeconds)


            activity.txtSub.text = "شما $days روز و  ساعت$hours و دقیقه$minutes اشتراک دارید"
            activity.txtSub.setTextColor(
                ContextCompat.getColor(
                    activity.applicationContext,
                    R.color.colorGreen
                )
            )

            // Reposts itself every second on the main looper while time remains and the screen
            // lives, so each extra call to run starts another chain.
            handler.postDelayed(this, 1000)
        }
    }
}
