/*
 * Shows an update screen whose button opens the store page for the package named in the "pkg"
 * extra, or for this app when the extra is missing.
 */
package com.belvetec.ang.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.belvetec.ang.R

class FzUpdate : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fz_update)
        val pkg = intent.getStringExtra("pkg") ?: packageName
        findViewById<Button>(R.id.btnUpdate)!!.setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkg")))
            }
        }
    }
}
