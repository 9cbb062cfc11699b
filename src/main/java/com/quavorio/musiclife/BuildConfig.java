package com.quavorio.musiclife;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quavorio.musiclife";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1077;
  public static final String VERSION_NAME = "4.0.0";
}
