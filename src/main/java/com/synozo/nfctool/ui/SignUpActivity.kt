/*
 * Registers a new account: tapping the sign-up button checks that all five fields are filled and
 * that both password fields match, then posts the name, email and password as JSON with Volley.
 * While the request runs, the form is hidden and a progress view is shown; both the success and
 * error listeners swap them back before reporting the result in a toast. Only a reply with status
 * "1" closes the screen. The request queue is created on the first submission, reused after that,
 * and stopped when the activity is destroyed.
 */
package com.synozo.nfctool.ui

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.synozo.nfctool.R
import com.synozo.nfctool.utils.AppHelper
import com.synozo.nfctool.utils.Constants

import org.json.JSONObject

class SignUpActivity : AppCompatActivity() {
    private var mFirstName: EditText? = null
    private var mLastName: EditText? = null
    private var mEmail: EditText? = null
    private var mSignUpButton: TextView? = null
    private var mBody: RelativeLayout? = null
    private var mProgress: RelativeLayout? = null
    private var mPassword: EditText? = null
    private var mPasswordAgain: EditText? = null
    private var mQueue: RequestQueue? = null

    /**
     * Inside the anonymous listener objects below, `this` means the listener, so the toasts take
     * the activity from this field instead.
     */
    private val mInstance = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        supportActionBar?.hide()
        actionBar?.hide()

        mFirstName = findViewById(R.id.mFirstName)
        mLastName = findViewById(R.id.mLastName)
        mEmail = findViewById(R.id.mEmail)
        mSignUpButton = findViewById(R.id.mSignUpButton)
        mBody = findViewById(R.id.mBody)
        mProgress = findViewById(R.id.mProgress)
        mPassword = findViewById(R.id.mPassword)
        mPasswordAgain = findViewById(R.id.mPasswordAgain)

        mSignUpButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                // Both flags start true and each check can only clear them, so the four
                // combinations of the two flags pick which toasts appear.
                var allValid = true
                var passwordsMatch = true

                if (TextUtils.isEmpty(mFirstName?.text))
                    allValid = false
                if (TextUtils.isEmpty(mLastName?.text))
                    allValid = false
                if (TextUtils.isEmpty(mEmail?.text))
                    allValid = false
                if (TextUtils.isEmpty(mPassword?.text))
                    allValid = false
                if (TextUtils.isEmpty(mPasswordAgain?.text))
                    allValid = false

                // This compares string content, so two empty password fields count as matching and
                // only the missing-fields message is shown.
                if (mPasswordAgain?.text?.toString() != mPassword?.text?.toString())
                    passwordsMatch = false

                if (allValid && passwordsMatch) {
                    makeRequest()
                } else {
                    if (!allValid && passwordsMatch) {
                        AppHelper.showErrorToast(mInstance, "All fields are required")
                    }
                    else if (allValid && !passwordsMatch) {
                        AppHelper.showErrorToast(mInstance, "Password fields content does not match!")
                    } else {
                        // When both checks fail, two error toasts are queued one after the other.
                        AppHelper.showErrorToast(mInstance, "All fields are required")
                        AppHelper.showErrorToast(mInstance, "Passwords doesn't match!")
                    }
                }
            }
        })


    }

    private fun makeRequest() {
        // The form stays hidden until one of the two listeners restores it, so the button cannot
        // be tapped again while a request is in flight.
        mBody?.visibility = View.GONE
        mProgress?.visibility = View.VISIBLE

        // The queue is built only on the first submission and kept in mQueue, so later attempts
        // reuse it and onDestroy can stop it.
        val requestQueue = mQueue ?: Volley.newRequestQueue(this).also { mQueue = it }
        val urlRequest = Constants.URL + "/register/account"

        val jsonBody = JSONObject()

        // Only the first password field is sent; the repeat field serves only the match check
        // above.
        jsonBody.put("firstName", mFirstName?.text?.toString())
        jsonBody.put("lastName", mLastName?.text?.toString())
        jsonBody.put("email", mEmail?.text?.toString())
        jsonBody.put("password", mPassword?.text?.toString())

        val jsonObjectRequest = JsonObjectRequest(
            Request.Method.POST,
            urlRequest,
            jsonBody,
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject?) {
                    // The form is restored before the status is read, so the user can retry after
                    // a rejection or a parsing error.
                    mBody?.visibility = View.VISIBLE
                    mProgress?.visibility = View.GONE
                    try {
                        // Only a "status" of "1" counts as success. If the key is missing,
                        // getString throws, and the catch below logs it and shows the error.
                        if (response!!.getString("status") == "1") {
                            AppHelper.showToast(mInstance, "Your account successfully created!")
                            finishAcitvity()
                        } else {
                            AppHelper.showErrorToast(mInstance, "Error while try to register new account")
                        }
                    } catch (e: Exception) {
                        // localizedMessage may be null, so a fixed text is logged in that case.
                        Log.e("Error", e.localizedMessage ?: "Error")
                        AppHelper.showErrorToast(mInstance, "Error while try to register new account")
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {
                    // Network failures and error HTTP responses arrive here instead of in
                    // onResponse; only a fixed message is logged.
                    mBody?.visibility = View.VISIBLE
                    mProgress?.visibility = View.GONE
                    Log.e("Error", "Error")
                    AppHelper.showErrorToast(mInstance, "Error while try to register new account")
                }
            }
        )

        requestQueue.add(jsonObjectRequest)
    }

    override fun onDestroy() {
        super.onDestroy()
        // mQueue is still null if no sign-up was attempted, and then nothing is stopped.
        mQueue?.stop()
    }

    private fun finishAcitvity() {
        finish()
    }

}
