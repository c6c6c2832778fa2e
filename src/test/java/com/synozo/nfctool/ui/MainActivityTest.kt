/*
 * Checks the scan screen against the local TestServer: a tag sends its hex id, login and location
 * and opens the product with the reply's media arrays, foreground dispatch runs only while
 * resumed, an intent without a tag sends nothing, a status other than "1" shows the error, and the
 * location permission is asked for, used once granted and released on destroy. Permissions and the
 * last known GPS fix are set through Robolectric shadows before the screen is built, because the
 * activity reads the location in onCreate and again for each scan.
 */
package com.synozo.nfctool.ui

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.nfc.NfcAdapter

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
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * A new server per test, whose constructor points Constants.URL at it and whose after() stops
     * it.
     */
    @get:Rule
    val server = TestServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow lets a test set a last known fix and count the registered update listeners.
     */
    private val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))

    private fun scanScreen() = Robolectric.buildActivity(MainActivity::class.java,
        Intent(app, MainActivity::class.java).putExtra("username", "ann@example.com")).setup()

    /**
     * toByte keeps the low eight bits, so 0xA1 is stored as -95 and still comes out of the
     * activity as "A1".
     */
    private fun tag(vararg id: Int) =
        Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, ByteArray(id.size) { id[it].toByte() })

    @Test
    fun scannedTagWithALocationOpensTheProduct() {
        // Permission and a GPS fix are set first so that the scan body carries a location object,
        // not null.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.5; longitude = 13.25 }
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        server.reply = """{"status":"1","images":["/media/a.png"],"videos":["/media/a.mp4"]}"""

        val controller = scanScreen().newIntent(tag(0x04, 0xA1, 0x0F))
        waitFor { shadowOf(controller.get()).peekNextStartedActivity() != null }
        val next = shadowOf(controller.get()).nextStartedActivity
        assertEquals(ProductActivity::class.java.name, next.component!!.className)
        // org.json escapes slashes when writing an array as text, so the extra reads
        // "\/media\/a.png".
        assertEquals("""["\/media\/a.png"]""", next.getStringExtra(Constants.IMAGE_URL))
        assertEquals("""["\/media\/a.mp4"]""", next.getStringExtra(Constants.VIDEO_URL))

        val (path, body) = server.requests.single()
        assertEquals("/scan/product", path)
        val json = JSONObject(body)
        assertEquals("ann@example.com", json.getString("login"))
        // Bytes 0x04, 0xA1, 0x0F traced through the activity's formatting give "04A10F".
        assertEquals("04A10F", json.getString("tag"))
        assertEquals("52.5", json.getJSONObject("location").getString("latitude"))
        assertEquals("13.25", json.getJSONObject("location").getString("longitude"))
    }

    @Test
    fun tagsComeThroughForegroundDispatchOnlyWhileResumed() {
        // Without the hardware flag and the NFC feature getDefaultAdapter returns null, and the
        // activity would never enable dispatch.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val controller = scanScreen()
        val nfc = shadowOf(NfcAdapter.getDefaultAdapter(app))
        // The shadow's private "intent" field holds the PendingIntent given to
        // enableForegroundDispatch.
        val dispatch = shadowOf(ReflectionHelpers.getField<PendingIntent>(nfc, "intent"))
        assertEquals(MainActivity::class.java.name, dispatch.savedIntent.component!!.className)
        assertTrue(dispatch.flags and PendingIntent.FLAG_MUTABLE != 0)

        controller.pause()
        // disableForegroundDispatch records the activity in "disabledActivity", so this proves
        // onPause switched dispatch off.
        assertEquals(controller.get(), ReflectionHelpers.getField(nfc, "disabledActivity"))
    }

    @Test
    fun intentWithoutATagDoesNothingAndAnUnknownTagShowsTheError() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        server.reply = """{"status":"0"}"""
        // An intent with no EXTRA_ID; the 200 ms sleep leaves time for a request that must not
        // arrive.
        val controller = scanScreen().newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED))
        Thread.sleep(200)
        assertTrue(server.requests.isEmpty())

        controller.newIntent(tag(0x01))
        assertEquals("Product not found", message(controller.get()))
        // No location permission was granted in this test, so the body carries location as JSON
        // null.
        assertTrue(JSONObject(server.requests.single().second).isNull("location"))
        assertNull(shadowOf(controller.get()).peekNextStartedActivity())
    }

    @Test
    fun missingPermissionIsAskedForTheLocationReadOnceGrantedAndItsUpdatesEndWithTheScreen() {
        val controller = scanScreen()
        val activity = controller.get()
        // Without a grant, building the screen has already requested ACCESS_FINE_LOCATION with
        // code 114.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(114, request.requestCode)
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        // No listener is registered while the permission is missing.
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(114, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The grant path reads the location again, which leaves exactly one update listener.
        assertEquals(1, locationManager.getLocationUpdateListeners().size)
        controller.pause().stop().destroy()
        // Destroy removes that listener again.
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty())
    }
}
