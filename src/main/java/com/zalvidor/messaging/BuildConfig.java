package com.zalvidor.messaging;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.zalvidor.messaging";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "publish";
    public final static int VERSION_CODE = 41213;
    public final static String VERSION_NAME = "04.12.13";
}
