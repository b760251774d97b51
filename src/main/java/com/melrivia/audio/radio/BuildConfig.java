package com.melrivia.audio.radio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melrivia.audio.vega";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vega";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "1.1.22";
  public static final boolean ENABLE_LOGGING = false;
}
