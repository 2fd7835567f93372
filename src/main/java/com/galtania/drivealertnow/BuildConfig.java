package com.galtania.drivealertnow;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.drivingjudo.basic";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Dj";
  public static final int VERSION_CODE = 77;
  public static final String VERSION_NAME = "2.77.14.5.23";
}
