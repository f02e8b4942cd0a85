package com.calbevo.ptyj.vivo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calbevo.ptyj.vivo";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 9999;
  public static final String VERSION_NAME = "100.2.0.1002";
}
