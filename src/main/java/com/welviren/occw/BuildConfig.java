package com.welviren.occw;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welviren.occw";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.12.0";
  public static final int VERSION_CODE = 128;
}
