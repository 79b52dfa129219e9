package com.lanrodex.xcxxl;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.lanrodex.xcxxl.jw2";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "xiaomi";
    public static final int VERSION_CODE = 1123;
    public static final String VERSION_NAME = "1.2.3";
    // Fields from product flavor: xiaomi
    public static final String CHANNEL = "xiaomi";
}
