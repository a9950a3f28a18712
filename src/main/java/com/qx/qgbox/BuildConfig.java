package com.qx.qgbox;

/**
 * Build flavour switches: this build is the plain release, not a store-specific one, without
 * development logging.
 */
public final class BuildConfig {
    public static final boolean isGooglePlayVersion = false;
    public static final boolean isGooglePlayActVersion = false;
    public static final boolean isApplicationMarketVersion = false;
    public static final boolean logConfig = false;
}
