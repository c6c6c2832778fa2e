package com.synozo.nfctool;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.synozo.nfctool";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavorgebecert";
  public static final int VERSION_CODE = 210010002;
  public static final String VERSION_NAME = "1.0.2";
  public static final String APP_TYPE = "GEBECERT";
}
