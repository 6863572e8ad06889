package io.github.valdano.lyricon.universal.provider;

/**
 * Compile-time constants.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "io.github.valdano.lyricon.universal.provider";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 17;
    public static final String VERSION_NAME = "1.3.2-fix";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
