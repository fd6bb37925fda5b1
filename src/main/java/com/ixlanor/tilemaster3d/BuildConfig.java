package com.ixlanor.tilemaster3d;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixlanor.tilemaster3d";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 24061120;
  public static final String VERSION_NAME = "1.9.10";
}
