package com.dw.babytime;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dw.babytime";
  public static final String BUILD_TYPE = "releaseSigned";
  public static final String FLAVOR = "babytime";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.5";

  public static final String buildTime = "2019-09-17 16:40:54";

  public static final String APP_KEY = "YOUR_APP_KEY";
  public static final String HOST_NAME = "http://api.server.example";

}
