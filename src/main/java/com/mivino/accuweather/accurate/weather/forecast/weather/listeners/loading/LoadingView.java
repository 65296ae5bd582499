/*
 * Four no-op hooks that data-loading code calls around a fetch; because every hook is a default
 * method, an implementer may override none, some or all of them.
 */
package com.mivino.accuweather.accurate.weather.forecast.weather.listeners.loading;

/**
 * A screen that can show that data is loading. Fragments use the onLoading* pair, activities the
 * show/hide pair; each has a do-nothing default so an implementer overrides only its own.
 */
public interface LoadingView {

    default void onLoadingStarted() {
    }

    default void onLoadingFinished() {
    }

    default void showLoading() {
    }

    default void hideLoading() {
    }
}
