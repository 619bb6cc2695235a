package com.norvetro;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norvetro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "PP助手";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.3.7";
}
