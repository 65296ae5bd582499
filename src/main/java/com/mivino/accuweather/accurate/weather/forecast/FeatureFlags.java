package com.mivino.accuweather.accurate.weather.forecast;

public final class FeatureFlags {

    /**
     * Parsed at runtime, so these are not compile-time constant expressions.
     */
    public static final boolean DEBUG_ENABLED = Boolean.parseBoolean("false");

    public static final boolean PRODUCTION = Boolean.parseBoolean("true");

    public static final boolean TEST_MODE = Boolean.parseBoolean("false");

    /**
     * This is the free app: the pro and full-version features stay locked and ads stay on.
     */
    public static final boolean isPro = Boolean.parseBoolean("false");

    public static final boolean isFullVersion = Boolean.parseBoolean("false");

    public static final boolean adsEnabled = Boolean.parseBoolean("true");
}
