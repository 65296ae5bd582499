package com.mivino.accuweather.accurate.weather.forecast;

public final class FeatureFlags {

    /**
     * Parsed at runtime, so these are not compile-time constant expressions.
     */
    public static final boolean DEBUG_ENABLED = Boolean.parseBoolean("false");

    public static final boolean PRODUCTION = Boolean.parseBoolean("true");

    public static final boolean TEST_MODE = Boolean.parseBoolean("false");
}
