package com.zallaza.oasis;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zallaza.oasis";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "real";
  public static final int VERSION_CODE = 180;
  public static final String VERSION_NAME = "1.5.9";
  public static final String NEW_API_SERVER = "https://www.store.example:9888";
  public static final String ROUTE_API_SERVER = "https://route.store.example:9777";
  public static final String WEB_SERVER = "https://m.store.example";
  public static final String API_SERVER = "https://www.store.example:48080";
  public static final String NEW_TOKEN = "YOUR_API_TOKEN";
}
