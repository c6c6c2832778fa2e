/*
 * Checks the sign-in screen against the local TestServer. signIn() builds the screen, fills in the
 * username, password and keep box and clicks sign in; openedMenu() waits for the menu to start and
 * checks the username it carries. The tests cover the three empty-field messages with nothing
 * sent, an accepted login posted to /login/account, a refused one, a network error that brings the
 * form back, and keep-me-signed-in storing the credentials so the next sign-in screen logs in
 * alone.
 */
package com.synozo.nfctool.ui

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.EditText

import com.devspark.appmsg.AppMsg
import com.synozo.nfctool.R
import com.synozo.nfctool.TestServer
import com.synozo.nfctool.message
import com.synozo.nfctool.utils.Constants
import com.synozo.nfctool.waitFor

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInActivityTest {

    @get:Rule
    val server = TestServer()

    /**
     * The keep box is always set explicitly, so the test does not depend on its default state.
     */
    private fun signIn(user: String, password: String, keep: Boolean = false): SignInActivity {
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.mUsername).setText(user)
        activity.findViewById<EditText>(R.id.mPassword).setText(password)
        activity.findViewById<CheckBox>(R.id.mLoggedIn).isChecked = keep
        activity.findViewById<View>(R.id.mSignInButton).performClick()
        return activity
    }

    /**
     * The login reply comes back on another thread, so the menu is waited for before it is read.
     */
    private fun openedMenu(activity: SignInActivity, user: String) {
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AfterLoginActivity::class.java.name, next.component!!.className)
        assertEquals(user, next.getStringExtra("username"))
    }

    @Test
    fun emptyFieldsShowTheirMessageAndSendNothing() {
        // Which message shows depends on which field is empty: both, only the username, or only
        // the password.
        assertEquals("Username and password are required fields", message(signIn("", "")))
        // Clears the shown message so that the next message() call reads the new one, not the one
        // before.
        AppMsg.cancelAll()
        assertEquals("Username is required field", message(signIn("", "secret")))
        AppMsg.cancelAll()
        assertEquals("Password is required field", message(signIn("ann@example.com", "")))
        // No case with an empty field reaches the server.
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun acceptedSignInPostsTheCredentialsAndOpensTheMenu() {
        openedMenu(signIn("ann@example.com", "secret"), "ann@example.com")
        // single() also fails if the click sent more than one request.
        val (path, body) = server.requests.single()
        assertEquals("/login/account", path)
        val json = JSONObject(body)
        assertEquals("ann@example.com", json.getString("login"))
        assertEquals("secret", json.getString("password"))
    }

    @Test
    fun refusedSignInShowsTheError() {
        // Any status other than "1" counts as refused.
        server.reply = """{"status":"0"}"""
        val activity = signIn("ann@example.com", "wrong")
        assertEquals("Error while try to sign in", message(activity))
        // A refused login starts no screen.
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }

    @Test
    fun networkErrorShowsTheFormAgain() {
        // With the server stopped the request fails, which takes the error path.
        server.close()
        val activity = signIn("ann@example.com", "secret")
        // Right after the click, before any reply, the progress is shown in place of the form.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mProgress).visibility)
        // The error listener brings the form back and hides the progress.
        waitFor { activity.findViewById<View>(R.id.mBody).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mProgress).visibility)
    }

    @Test
    fun keepMeSignedInStoresTheCredentialsAndSignsInNextTime() {
        // Signing in with the box ticked stores the keep flag and the password in the app's
        // preferences.
        openedMenu(signIn("ann@example.com", "secret", keep = true), "ann@example.com")
        val prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean(Constants.KEEP_LOGGED, false))
        assertEquals("secret", prefs.getString(Constants.USER_PASSWORD, ""))

        // Emptied so that single() below sees only the request of the second screen.
        server.requests.clear()
        // Nothing is typed here: the new screen signs in with the stored credentials and opens the
        // menu.
        openedMenu(Robolectric.buildActivity(SignInActivity::class.java).setup().get(), "ann@example.com")
        assertEquals("secret", JSONObject(server.requests.single().second).getString("password"))
    }
}
