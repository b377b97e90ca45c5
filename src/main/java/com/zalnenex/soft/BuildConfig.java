package com.zalnenex.soft;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalnenex.soft";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "com.baidu";
  public static final int VERSION_CODE = 129;
  public static final String VERSION_NAME = "1.2.9";
}
