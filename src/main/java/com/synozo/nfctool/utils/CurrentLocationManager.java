/*
 * Reads the device's last known GPS position as a JSON object with string longitude and latitude,
 * asking the user for fine-location permission first when needed. Each read also registers a GPS
 * update listener, which unregisters itself on its first non-null fix. A caller that stops early
 * should call removeUpdates so the registration does not linger. Permission results go to the
 * MainActivity passed in, which is also used to show the settings dialog.
 */
package com.synozo.nfctool.utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.synozo.nfctool.ui.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentLocationManager {

    private Context mContext;
    private LocationManager mLocationManager;
    private Toast mToast;

    private MainActivity mActivity;

    /**
     * Only used to keep GPS active until a fix arrives; the fix itself is not stored, and
     * getCurrentLocation reads it back through getLastKnownLocation.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                mLocationManager.removeUpdates(mLocationListener);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    public CurrentLocationManager(Context context, MainActivity activity) {
        mContext = context;
        mActivity = activity;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns null when permission is missing, when no fix is cached yet, or on a JSON or security
     * error; callers must handle null and may retry later.
     */
    public JSONObject getCurrentLocation() {
        if (!isPermissionsGranted()) {
            requestPermissions();
            // The permission dialog is asynchronous, so this call cannot wait for the answer; a
            // later call succeeds once permission is granted.
            return null;
        }
        try {
            // Updates are requested at most every 500 ms and 1 m, which prompts the provider to
            // produce a fix that later calls can read.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 1, mLocationListener);
            // This can still be null right after the request, because the update above arrives
            // asynchronously.
            Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) { return null; }
            JSONObject json = new JSONObject();
            try {
                // Prefixing with an empty string stores the coordinate as text, e.g. 8.5 becomes
                // "8.5".
                json.put("longitude", "" + location.getLongitude());
                json.put("latitude", "" + location.getLatitude());
                return json;
            } catch (JSONException e) {
                Log.e("Error", e.getLocalizedMessage());
                return null;
            }
        } catch (SecurityException e) {
            Log.e("Error", "Security exception");
            return null;
        }
    }

    /**
     * Safe to call even if no fix arrived yet; it stops the listener registered by
     * getCurrentLocation.
     */
    public void removeUpdates() {
        mLocationManager.removeUpdates(mLocationListener);
    }

    private boolean isPermissionsGranted() {
        return ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        // The result arrives in the activity's permission callback with request code 114.
        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                114);
    }

    /**
     * Offers to open the system location settings, or to dismiss the dialog.
     */
    private void showSettingAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        alertDialog.setTitle("GPS setting!");
        alertDialog
                .setMessage("GPS is not enabled, Do you want to go to settings menu? ");
        alertDialog.setPositiveButton("Setting",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mActivity.startActivity(intent);
                        dialog.dismiss();
                    }
                });
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

}
