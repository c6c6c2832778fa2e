/*
 * Shows the about screen with its action bars hidden and a text view reading "Version " followed
 * by the build's version name; the view is looked up as nullable, so a layout without it only
 * skips the text.
 */
package com.synozo.nfctool.ui

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.synozo.nfctool.BuildConfig
import com.synozo.nfctool.R

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        supportActionBar?.hide()
        actionBar?.hide()

        val version: TextView? = findViewById(R.id.mVersion)
        version?.text = "Version ${BuildConfig.VERSION_NAME}"
    }

}
