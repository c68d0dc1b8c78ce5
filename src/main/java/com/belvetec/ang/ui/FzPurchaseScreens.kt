/*
 * Shows the purchase layout; its button opens a Telegram chat with the admin named in the
 * "telegram_admin" extra.
 */
package com.belvetec.ang.ui

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.belvetec.ang.R
import unnamed.FzTelegram

// Tells the user to buy the full version from the admin on Telegram; nothing here grants a subscription.
class FzPurchaseScreens : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fz_purchase)
        // A missing extra becomes "", which is still passed on to FzTelegram.
        val admin = intent.getStringExtra("telegram_admin").orEmpty()
        findViewById<Button>(R.id.btnContactAdmin)!!.setOnClickListener { FzTelegram(this).openChannel(admin, "") }
    }
}
