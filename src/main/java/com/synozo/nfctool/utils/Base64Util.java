/*
 * Base64-encodes a string's UTF-8 bytes with no line breaks, returning the input unchanged if
 * encoding throws.
 */
package com.synozo.nfctool.utils;

import android.util.Base64;

public class Base64Util {

    public static String encode(String data) {
        try {
            byte[] bytes = data.getBytes("UTF-8");
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            return data;
        }
    }

}
