package com.peltalix.duoraorder_version1;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.peltalix.duoraorder_version1";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "yingyongbao";
    public static final int VERSION_CODE = 7;
    public static final String VERSION_NAME = "1.2.5";
    public static final boolean LOG_DEBUG = false;
}
