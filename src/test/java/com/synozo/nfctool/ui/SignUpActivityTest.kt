/*
 * Checks the sign-up screen against the local TestServer: the sign-in link opens it, an empty
 * field or unequal passwords show their message and send nothing, an accepted registration posts
 * to /register/account, shows a success message and finishes, and a refused one shows the error
 * and stays open. signUp() fills the five fields in order and clicks the sign-up button.
 */
package com.synozo.nfctool.ui

import android.view.View
import android.widget.EditText

import com.devspark.appmsg.AppMsg
import com.synozo.nfctool.R
import com.synozo.nfctool.TestServer
import com.synozo.nfctool.message
import com.synozo.nfctool.waitFor

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignUpActivityTest {

    @get:Rule
    val server = TestServer()

    /**
     * fields must hold five values, in the order of the ids below: first name, last name, email,
     * password and password again.
     */
    private fun signUp(vararg fields: String): SignUpActivity {
        val activity = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        listOf(R.id.mFirstName, R.id.mLastName, R.id.mEmail, R.id.mPassword, R.id.mPasswordAgain)
            .forEachIndexed { i, id -> activity.findViewById<EditText>(id).setText(fields[i]) }
        activity.findViewById<View>(R.id.mSignUpButton).performClick()
        return activity
    }

    @Test
    fun signInLinkOpensSignUp() {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        signIn.findViewById<View>(R.id.mSignUp).performClick()
        // Clicking the sign-up link on the sign-in screen starts this screen.
        assertEquals(SignUpActivity::class.java.name, shadowOf(signIn).nextStartedActivity.component!!.className)
    }

    @Test
    fun missingFieldsAndUnequalPasswordsShowTheirMessageAndSendNothing() {
        // Only the last name is empty, which is enough for the required-fields message.
        assertEquals("All fields are required", message(signUp("Ann", "", "ann@example.com", "secret", "secret")))
        AppMsg.cancelAll()
        // The two passwords differ only in the case of one letter and still count as unequal.
        assertEquals("Password fields content does not match!",
            message(signUp("Ann", "Lee", "ann@example.com", "secret", "secreT")))
        // Neither failed case sent a request.
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun acceptedRegistrationPostsTheAccountAndClosesTheScreen() {
        val activity = signUp("Ann", "Lee", "ann@example.com", "secret", "secret")
        // The success message is shown and the screen finishes, both after the reply.
        assertEquals("Your account successfully created!", message(activity))
        assertTrue(activity.isFinishing)
        val (path, body) = server.requests.single()
        assertEquals("/register/account", path)
        val json = JSONObject(body)
        // The four keys checked carry the form's first four fields in order.
        assertEquals(listOf("Ann", "Lee", "ann@example.com", "secret"),
            listOf("firstName", "lastName", "email", "password").map { json.getString(it) })
    }

    @Test
    fun refusedRegistrationShowsTheErrorAndStays() {
        // A status of "0" is a refusal.
        server.reply = """{"status":"0"}"""
        val activity = signUp("Ann", "Lee", "ann@example.com", "secret", "secret")
        assertEquals("Error while try to register new account", message(activity))
        // After a refusal the screen stays open so the form can be sent again.
        assertFalse(activity.isFinishing)
    }
}
