/*
 * Sign-in screen that checks both fields, posts them as JSON to the login endpoint through Volley,
 * and opens AfterLoginActivity with the username when the reply's status is "1". The keep-logged
 * checkbox is written to preferences on every toggle. Credentials are stored only after a
 * successful login while that box is checked. On create, if both stored credentials are non-empty,
 * they are filled in and a request fires without any tap. During each request a progress view
 * replaces the form, both response paths restore it, and the lazily built queue is stopped in
 * onDestroy.
 */
package com.synozo.nfctool.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.synozo.nfctool.R
import com.synozo.nfctool.utils.AppHelper
import com.synozo.nfctool.utils.Constants

import org.json.JSONObject

class SignInActivity: AppCompatActivity() {

    private var mUsername: EditText? = null
    private var mPassword: EditText? = null
    private var mSignInButton: TextView? = null
    private var mSignUp: TextView? = null
    private var mForgetPassword: TextView? = null
    private var mInstance: SignInActivity = this
    private var mProgress: RelativeLayout? = null
    private var mBody: RelativeLayout? = null

    private var mLoggedIn: CheckBox? = null
    /**
     * Stays null until the first makeRequest, which creates it and reuses it afterwards.
     */
    private var mQueue: RequestQueue? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)

        mUsername = findViewById(R.id.mUsername)
        mPassword = findViewById(R.id.mPassword)
        mSignInButton = findViewById(R.id.mSignInButton)
        mSignUp = findViewById(R.id.mSignUp)
        mForgetPassword = findViewById(R.id.mForgetPassword)
        mBody = findViewById(R.id.mBody)
        mProgress = findViewById(R.id.mProgress)
        mLoggedIn = findViewById(R.id.mLoggedIn)

        supportActionBar?.hide()
        actionBar?.hide()

        mSignUp?.setOnClickListener {
            val intent: Intent = Intent(this, SignUpActivity::class.java)
            startActivity(intent)
        }

        mSignInButton?.setOnClickListener {
            // isEmpty treats null as empty, so a missing view counts as a blank field;
            // whitespace-only text counts as present.
            val hasUsername: Boolean = !TextUtils.isEmpty(mUsername?.text)
            val hasPassword: Boolean = !TextUtils.isEmpty(mPassword?.text)

            // The first three branches cover the three invalid combinations; for example, an empty
            // username with a filled password shows only the username message, and a request is
            // sent only when both are filled.
            if(!hasUsername && !hasPassword) {
                AppHelper.showErrorToast(mInstance, "Username and password are required fields")
            } else
            if(!hasUsername && hasPassword) {
                AppHelper.showErrorToast(mInstance, "Username is required field")
            } else
            if(hasUsername && !hasPassword) {
                AppHelper.showErrorToast(mInstance, "Password is required field")
            } else {
                makeRequest()
            }
        }

        // Writes the flag immediately on each change, independent of whether sign-in later
        // succeeds.
        mLoggedIn?.setOnCheckedChangeListener { buttonView, isChecked ->
            val sharedPref = getSharedPreferences(Constants.PREF , MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.putBoolean(Constants.KEEP_LOGGED, isChecked)
            editor.commit()
        }

        val sharedPref = getSharedPreferences(Constants.PREF , MODE_PRIVATE)
        // The "" defaults make absent keys compare equal to "", so a fresh install skips auto
        // sign-in.
        val loginUser = sharedPref.getString(Constants.USER_LOGIN, "")
        val passwordUser = sharedPref.getString(Constants.USER_PASSWORD, "")
        val logged = sharedPref.getBoolean(Constants.KEEP_LOGGED, false)

        // The listener is already attached, so restoring a stored true here fires it and rewrites
        // the same value.
        mLoggedIn?.isChecked = logged

        // Stored credentials trigger an automatic sign-in
        if(loginUser != "" && passwordUser != "") {
            // The gate checks only the two strings, not KEEP_LOGGED, so stored credentials sign in
            // even if the box was later unchecked.
            mUsername?.setText(loginUser)
            mPassword?.setText(passwordUser)

            makeRequest()

        }
    }

    /**
     * Called only from the success path while the box is checked; it saves whatever text the
     * fields hold at that moment.
     */
    private fun saveLoginPass() {
        val sharedPref = getSharedPreferences(Constants.PREF , MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putString(Constants.USER_LOGIN, mUsername?.text?.toString())
        editor.putString(Constants.USER_PASSWORD, mPassword?.text?.toString())
        editor.commit()
    }

    private fun makeRequest() {
        // Both the success and error listeners reverse these two visibility changes, so the form
        // comes back however the request ends.
        mBody?.visibility = View.GONE
        mProgress?.visibility = View.VISIBLE

        // Creates the queue on first use and caches it in mQueue, so repeated sign-ins share one
        // queue.
        val queue = mQueue ?: Volley.newRequestQueue(this).also { mQueue = it }

        val url = "${Constants.URL}/login/account"

        val jsonBody = JSONObject()
        // The field text is read when the request is built, so edits made while it is in flight do
        // not affect it.
        jsonBody.put("login", mUsername?.text?.toString())
        jsonBody.put("password", mPassword?.text?.toString())

        val signIn = JsonObjectRequest(Request.Method.POST, url, jsonBody,
            Response.Listener { response ->
                mBody?.visibility = View.VISIBLE
                mProgress?.visibility = View.GONE
                try {
                    // getString throws when "status" is missing, and the catch below shows the
                    // same toast as a non-"1" status.
                    if (response.getString("status") == "1") {

                        if(mLoggedIn?.isChecked == true) saveLoginPass()

                        val intent: Intent = Intent(this, AfterLoginActivity::class.java)
                        intent.putExtra("username", mUsername?.text?.toString() ?: "")
                        // This activity is not finished, so it stays beneath AfterLoginActivity;
                        // logging out there returns here.
                        startActivity(intent)
                    } else {
                        AppHelper.showErrorToast(mInstance, "Error while try to sign in")
                    }
                } catch (e: Exception) {
                    // localizedMessage may be null, hence the fallback text for the log tag's
                    // message.
                    Log.e("Error", e.localizedMessage ?: "Error")
                    AppHelper.showErrorToast(mInstance, "Error while try to sign in")
                }
            },
            Response.ErrorListener { error ->
                mBody?.visibility = View.VISIBLE
                mProgress?.visibility = View.GONE
                Log.e("Error", "Error")
                AppHelper.showErrorToast(mInstance, "Error while try to sign in")
            })

        queue.add(signIn)

    }

    override fun onDestroy() {
        super.onDestroy()
        // mQueue is still null if no request was ever made; otherwise this stops the queue's
        // dispatchers along with the activity.
        mQueue?.stop()
    }



}
