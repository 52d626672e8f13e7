package com.elravo.thetribezcastlez;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elravo.thetribezcastlez";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleArchArmAll";
  public static final int VERSION_CODE = 580;
  public static final String VERSION_NAME = "6.5.11";
  public static final boolean CHECK_LICENSE_ENABLED = true;
  public static final boolean LOG_ENABLED = false;
  public static final boolean RESOURCE_LOAD_FROM_ASSETS = false;
  public static final long OBB_FILE_SIZE = 77549435L;
  public static final String OBB_FILE_NAME = "main.580.com.elravo.thetribezcastlez.obb.jpeg";
  public static final int OBB_FILE_VERSION = 580;
  public static final String FLAVOR_platform = "google";
  public static final String FLAVOR_arch = "archArmAll";
}
