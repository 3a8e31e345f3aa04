package com.example.unitv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bnii.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bniiMiddleware";
  public static final String FLAVOR_auth = "middleware";
  public static final String FLAVOR_version = "bnii";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "4.14.4";
  public static final boolean IS_MOBILE = false;
  public static final boolean LOGIN_CODE = false;
  public static final boolean LOGIN_CUSTOM_MAC = false;
  public static final boolean LOGIN_MAC_ADDRESS = false;
  public static final boolean LOGIN_USER_MIDDLEWARE = true;
  public static final boolean LOGIN_USER_XTREAM = false;
  public static final String URL = "nn";
}
