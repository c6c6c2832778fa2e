/*
 * Lets a signed-in user scan NFC tags and look each one up on the server. onCreate reads the
 * username and builds the location manager; onResume and onPause switch NFC foreground dispatch on
 * and off, so tags arrive through onNewIntent only while this screen is in front. Each tag id
 * becomes a hex string that makeRequest posts with the login and the current location; the status
 * in the reply decides between opening ProductActivity with the media arrays and showing an error
 * toast. The Volley queue is made on the first scan and stopped, with the location updates, in
 * onDestroy.
 */
package com.synozo.nfctool.ui

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.synozo.nfctool.R
import com.synozo.nfctool.utils.AppHelper
import com.synozo.nfctool.utils.Constants
import com.synozo.nfctool.utils.CurrentLocationManager

import org.json.JSONObject

/**
 * Scan screen: takes NFC tags while resumed and looks each one up on the vendor's server.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Filled from the "username" extra in onCreate, empty when the extra is absent, and sent as
     * "login" with every scan.
     */
    private var mUsername: String = ""
    private val mInstance: MainActivity = this
    private var mBody: RelativeLayout? = null
    private var mProgress: RelativeLayout? = null
    private var mNfcAdapter: NfcAdapter? = null
    private var mLocationManager: CurrentLocationManager? = null
    private var mQueue: RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        supportActionBar?.hide()
        actionBar?.hide()

        mUsername = intent.getStringExtra("username") ?: ""
        mBody = findViewById(R.id.mBody)
        mProgress = findViewById(R.id.mProgress)

        // A device without NFC has no adapter.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this)

        // Read once so that the location permission is asked for when it is missing.
        mLocationManager = CurrentLocationManager(this, this)
        mLocationManager?.getCurrentLocation()
    }

    override fun onResume() {
        super.onResume()
        // SINGLE_TOP makes a dispatched tag reach this running instance through onNewIntent
        // instead of stacking a new scan screen.
        val intent = Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Mutable, so that the tag's extras can be filled in.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE)
        // Null filters and tech lists act as a wildcard, so every tag comes here as
        // ACTION_TAG_DISCOVERED; a device without NFC skips this through the null adapter.
        mNfcAdapter?.enableForegroundDispatch(this, pendingIntent, null, null)
    }

    override fun onPause() {
        super.onPause()
        // Foreground dispatch must be switched off before the activity leaves the foreground, and
        // onResume switches it back on.
        mNfcAdapter?.disableForegroundDispatch(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the queue keeps a late response from touching a destroyed screen; removeUpdates
        // ends the location listener that a granted permission set up.
        mQueue?.stop()
        mLocationManager?.removeUpdates()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent with no tag id returns here, so no request is sent and the form stays as it
        // is.
        val id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID) ?: return
        // Each byte becomes two upper-case hex digits, negative bytes as their unsigned value:
        // bytes 0x04, 0xA1, 0x0F give "04A10F".
        makeRequest(id.joinToString("") { "%02X".format(it) })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 114 with the first result granted reads the location again; a refusal
        // leaves location null in later scans.
        if (requestCode == 114 && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            mLocationManager?.getCurrentLocation()
        }
    }

    private fun makeRequest(tag: String) {
        // The form stays hidden and the progress shown until one of the two listeners below swaps
        // them back.
        mBody?.visibility = View.GONE
        mProgress?.visibility = View.VISIBLE

        val jsonBody = JSONObject()
        jsonBody.put("login", mUsername)
        jsonBody.put("tag", tag)
        // With no fix, or no permission, the key is still sent, holding JSON null.
        jsonBody.put("location", mLocationManager?.getCurrentLocation() ?: JSONObject.NULL)

        val scan = JsonObjectRequest(Request.Method.POST, "${Constants.URL}/scan/product", jsonBody,
            Response.Listener { response ->
                mBody?.visibility = View.VISIBLE
                mProgress?.visibility = View.GONE
                try {
                    // getString turns a numeric status into text as well, so 1 and "1" both count;
                    // any other value, such as "0", shows the toast.
                    if (response.getString("status") == "1") {
                        val intent = Intent(this, ProductActivity::class.java)
                        // images and videos go on as the raw JSON array text, for example
                        // ["\/media\/a.png"], which ProductActivity has to parse.
                        intent.putExtra(Constants.IMAGE_URL, response.getString("images"))
                        intent.putExtra(Constants.VIDEO_URL, response.getString("videos"))
                        startActivity(intent)
                    } else {
                        AppHelper.showErrorToast(mInstance, "Product not found")
                    }
                } catch (e: Exception) {
                    // A missing "status", "images" or "videos" key throws here, so nothing opens
                    // and only the log shows it.
                    Log.e("Error", e.localizedMessage ?: "Error")
                }
            },
            Response.ErrorListener { error ->
                mBody?.visibility = View.VISIBLE
                mProgress?.visibility = View.GONE
                // A network or HTTP error only restores the form; the user gets no message.
                Log.e("Error", "Error")
            })

        (mQueue ?: Volley.newRequestQueue(this).also { mQueue = it }).add(scan)
    }

}
