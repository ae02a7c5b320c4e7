package com.almefen.pipiyuewan;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.almefen.pipiyuewan";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "official";
    public static final int VERSION_CODE = 51;
    public static final String VERSION_NAME = "1.1.0";
    public static final boolean DEBUG = false;
}
