package com.hg.gunsandglory;

public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.hg.gunsandglory.pid";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "offlinePID";
  public final static int VERSION_CODE = 33;
  public final static String VERSION_NAME = "1.8.5";
}
