/*
 * Shows the menu reached after a successful sign-in. It hides both action bars, paints the status
 * bar with the colorBlack colour, and wires three tappable rows. Logout wipes the stored
 * credentials and the keep-logged flag, then closes the screen. Scan opens MainActivity and
 * forwards the username that arrived in the launching intent. About opens AboutActivity. The
 * lifecycle callbacks flip a running flag on resume and pause, and cancel the timer on destroy.
 */
package com.synozo.nfctool.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.synozo.nfctool.R
import com.synozo.nfctool.adapter.InfiniteAdapter
import com.synozo.nfctool.utils.Constants

import java.util.Timer

class AfterLoginActivity: AppCompatActivity() {

    private var mUsername: String = ""
    private var mAdapter: InfiniteAdapter? = null
    private val mInstance: AfterLoginActivity = this

    private var mBackImage: Int = 1
    private var mTimer: Timer = Timer()
    private var DELAY: Long = 5000
    private var mIsRunning: Boolean = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        actionBar?.hide()

        // SignInActivity puts this extra under the same "username" key; it is kept so the scan row
        // can pass it on unchanged.
        mUsername = intent.getStringExtra("username")

        setContentView(R.layout.activity_after_login)

        changeStatusBarColor()

        val logout: LinearLayout? = findViewById(R.id.mLogout)
        logout?.setOnClickListener {
            val sharedPref = getSharedPreferences(Constants.PREF , MODE_PRIVATE)
            val editor = sharedPref.edit()
            // Blanking both strings is what ends automatic sign-in, because SignInActivity only
            // signs in by itself when both stored values are non-empty.
            editor.putString(Constants.USER_LOGIN, "")
            editor.putString(Constants.USER_PASSWORD, "")
            editor.putBoolean(Constants.KEEP_LOGGED, false)
            // commit writes synchronously, so the cleared values are on disk before the screen
            // finishes.
            editor.commit()

            mInstance.finish()
        }

        val scan: LinearLayout? = findViewById(R.id.mScan)
        scan?.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("username", mUsername)
            startActivity(intent)
        }

        val about: LinearLayout? = findViewById(R.id.mAbout)
        about?.setOnClickListener {
            val intent = Intent(this, AboutActivity::class.java)
            startActivity(intent)
        }

    }

    override fun onResume() {
        super.onResume()
        // Set true on every return to the foreground and false in onPause, so it mirrors whether
        // this screen is currently resumed.
        mIsRunning = true
    }

    override fun onPause() {
        super.onPause()
        mIsRunning = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Timer runs its own background thread; cancelling here stops that thread when the
        // activity goes away.
        mTimer.cancel()
    }

    private fun changeStatusBarColor() {
        // statusBarColor exists only from Lollipop on. The status bar must also stop being
        // translucent and must draw system bar backgrounds, or the colour has no visible effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorBlack)
        }
    }

}
