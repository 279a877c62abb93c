package app.buildconfig;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.chagndu.netlib";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}
