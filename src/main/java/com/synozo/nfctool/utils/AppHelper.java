/*
 * Shows bottom-aligned AppMsg banners lasting 3000 ms, in the primary-dark color for info and the
 * red error color for errors, and converts dp to pixels.
 */
package com.synozo.nfctool.utils;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatActivity;

import com.devspark.appmsg.AppMsg;
import com.synozo.nfctool.R;

public class AppHelper {

    /**
     * Resolves the resource to text, then delegates to the String overload.
     */
    public static void showToast(AppCompatActivity activity, int stringResId) {
        showToast(activity, activity.getString(stringResId));
    }

    public static void showToast(AppCompatActivity activity, String message) {
        AppMsg.makeText(activity, message, new AppMsg.Style(3000, R.color.colorPrimaryDark)).setLayoutGravity(Gravity.BOTTOM).show();
    }

    public static void showErrorToast(AppCompatActivity activity, int stringResId) {
        showErrorToast(activity, activity.getString(stringResId));
    }

    public static void showErrorToast(AppCompatActivity activity, String message) {
        AppMsg.makeText(activity, message, new AppMsg.Style(3000, R.color.colorRedError)).setLayoutGravity(Gravity.BOTTOM).show();
    }

    /**
     * Scales by display density, e.g. 8 dp at density 2.0 gives 16 px.
     */
    public static Float dpToPx(Resources resources, Float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

}
