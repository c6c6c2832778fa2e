/*
 * Checks the menu shown after sign-in in Robolectric: logout clears the stored login and closes
 * the menu, scan opens the scan screen carrying the username, and about opens a screen showing the
 * version. Each test builds the menu through menu(), and open() clicks one entry and returns the
 * intent the menu started.
 */
package com.synozo.nfctool.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.synozo.nfctool.R
import com.synozo.nfctool.utils.Constants

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AfterLoginActivityTest {

    /**
     * The username extra is what the scan entry has to pass on; setup() takes the activity through
     * create, start and resume.
     */
    private fun menu(): AfterLoginActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AfterLoginActivity::class.java)
            .putExtra("username", "ann@example.com")
        return Robolectric.buildActivity(AfterLoginActivity::class.java, intent).setup().get()
    }

    /** Clicks a menu entry and gives the intent of the screen it opens. */
    private fun open(entry: Int): Intent {
        val activity = menu()
        activity.findViewById<View>(entry).performClick()
        // nextStartedActivity removes the intent from the shadow's queue.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun logoutClearsTheStoredLoginAndClosesTheMenu() {
        // Stored before the menu is built so that logout has a saved login, password and keep flag
        // to clear.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE)
        prefs.edit().putString(Constants.USER_LOGIN, "ann@example.com").putString(Constants.USER_PASSWORD, "secret")
            .putBoolean(Constants.KEEP_LOGGED, true).commit()
        val activity = menu()
        activity.findViewById<View>(R.id.mLogout).performClick()
        // Logout leaves empty strings, not absent keys: with null as the default an absent key
        // would read null and fail here.
        assertEquals("", prefs.getString(Constants.USER_LOGIN, null))
        assertEquals("", prefs.getString(Constants.USER_PASSWORD, null))
        assertFalse(prefs.getBoolean(Constants.KEEP_LOGGED, true))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun scanOpensTheScanScreenWithTheUsername() {
        val next = open(R.id.mScan)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("ann@example.com", next.getStringExtra("username"))
    }

    @Test
    fun aboutOpensTheAboutScreenShowingTheVersion() {
        val next = open(R.id.mAbout)
        assertEquals(AboutActivity::class.java.name, next.component!!.className)
        val about = Robolectric.buildActivity(AboutActivity::class.java, next).setup().get()
        // Builds the about screen from the very intent the menu started and expects the build's
        // version name, 1.0.2.
        assertEquals("Version 1.0.2", about.findViewById<TextView>(R.id.mVersion).text.toString())
    }
}
