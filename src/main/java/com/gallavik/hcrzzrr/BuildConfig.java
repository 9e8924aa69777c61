package com.gallavik.hcrzzrr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.gzcc.brdz233";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.0.3";
  // Field from product flavor: anythinkRangerPro
  public static final String FLAVOR_VERSION = "pro";
  public static final String FLAVOR_AD = "anythink";
  public static final String FLAVOR_PROMO = "ranger";
  public static final String FLAVOR = "anythinkRangerPro";
}
