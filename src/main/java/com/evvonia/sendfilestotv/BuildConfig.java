package com.evvonia.sendfilestotv;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.evvonia.sendfilestotv";
    public static final String BUILD_TYPE = "beta";
    public static final int VERSION_CODE = 68;
    public static final String VERSION_NAME = "1.4.22b";
}
