package com.zalvilix.game.warpdrifter;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zalvilix.game.warpdrifter";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 53;
    public static final String VERSION_NAME = "1.14";
}
