package com.vellenia.iqra;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.vellenia.iqra";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 328;
  public static final String VERSION_NAME = "5.61.2";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final String LOKALISE_PROJECT_ID = "YOUR_LOKALISE_PROJECT_ID";
  public static final String LOKALISE_TOKEN = "YOUR_LOKALISE_TOKEN";
  public static final String MYAPP_DEBUG_KEY_ALIAS = "iqra_key";
  public static final String MYAPP_DEBUG_KEY_PASSWORD = "YOUR_KEY_PASSWORD";
  public static final String MYAPP_DEBUG_STORE_FILE = "android_keystore.jks";
  public static final String MYAPP_DEBUG_STORE_PASSWORD = "YOUR_STORE_PASSWORD";
  public static final String MYAPP_RELEASE_KEY_ALIAS = "iqra_key";
  public static final String MYAPP_RELEASE_KEY_PASSWORD = "YOUR_KEY_PASSWORD";
  public static final String MYAPP_RELEASE_STORE_FILE = "android_keystore.jks";
  public static final String MYAPP_RELEASE_STORE_PASSWORD = "YOUR_STORE_PASSWORD";
}
