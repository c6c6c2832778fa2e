/*
 * Shared string keys for the preferences file, login fields and media URLs, plus the base server
 * URL.
 */
package com.synozo.nfctool.utils;

public class Constants {

    public static String PREF = "com.gebecert.gebecertnfctool.pref";


    public static String USER_LOGIN = "USER_LOGIN";
    public static String USER_PASSWORD = "USER_PASSWORD";
    public static String KEEP_LOGGED = "KEEP_LOGGED";

    public static String VIDEO_URL = "VIDEO_URL";
    public static String IMAGE_URL = "IMAGE_URL";

    public static String URL = "http://vendor.example";
}
