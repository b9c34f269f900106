package com.belvalin;

/**
 * Build constants, written by hand since the Maven build generates none: the release build of the
 * app, with the manifest's version.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.belvalin";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 140;
    public static final String VERSION_NAME = "1.4.0";

    private BuildConfig() {
    }
}
