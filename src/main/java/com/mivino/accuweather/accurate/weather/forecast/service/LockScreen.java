/*
 * Shows a weather lock screen as windows drawn over other apps while the lock-screen preference is
 * on. onCreate checks that preference and overlay permission, inflates the layout, adds the
 * windows, binds views, shows the first saved address's cached weather and then asks WeatherLoader
 * for fresh data. Replies come through the DataListener callbacks; they are saved per address and
 * bound into LockScreenPagerAdapter, whose pages call back here through the unlock, action and
 * touch interfaces. Fully opening the swipe layout, the unlock icon and several buttons dismiss
 * the screen by stopping the service and removing its windows in onDestroy.
 */
package com.mivino.accuweather.accurate.weather.forecast.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivino.accuweather.accurate.weather.forecast.BaseApplication;
import com.mivino.accuweather.accurate.weather.forecast.MainActivity;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.adapters.LockScreenPagerAdapter;
import com.mivino.accuweather.accurate.weather.forecast.request.DataListener;
import com.mivino.accuweather.accurate.weather.forecast.request.RequestType;
import com.mivino.accuweather.accurate.weather.forecast.request.WeatherLoader;
import com.mivino.accuweather.accurate.weather.forecast.utils.IntentHelper;
import com.mivino.accuweather.accurate.weather.forecast.utils.FeatureChecker;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.AddressListener;
import com.mivino.accuweather.accurate.weather.forecast.weather.indicator.CirclePageIndicatorLockScreen;
import com.mivino.accuweather.accurate.weather.forecast.weather.indicator.LockScreenCallback;
import com.mivino.accuweather.accurate.weather.forecast.weather.kenburnsview.KenBurnsView;
import com.daimajia.swipe.SwipeLayout;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.List;

/**
 * The service listens to its own network requests, adapter events and swipe callbacks, so one
 * instance owns both windows and every way of dismissing them.
 */
public class LockScreen extends Service implements Response.ErrorListener, LockScreenPagerAdapter.UnlockListener, DataListener, AddressListener, LockScreenCallback {
    /**
     * Key of an int in SharedPreference that records whether the overlay-permission settings
     * screen was already opened.
     */
    private final String overlayPermissionFlagKey = "FLAG_GRANT_OVERLAY_PERMISSION";
    private ViewPager viewPager;
    private LockScreenPagerAdapter pagerAdapter;
    /**
     * Zero-sized view added as its own system overlay window beside lockView; onDestroy removes
     * both.
     */
    private View overlayView;
    private View lockView;
    private WindowManager windowManager;
    private CirclePageIndicatorLockScreen pageIndicator;
    private SwipeRefreshLayout refreshLayout;
    private KenBurnsView backgroundView;
    private WeatherEntity weatherEntity;
    /**
     * Starts as an empty Address, so loadWeather can read it before a saved address is picked;
     * with no geometry, loadWeather returns at once.
     */
    private Address address = new Address();
    private Context context;
    private FeatureChecker featureChecker;
    private SwipeLayout swipeLayout;

    public LockScreen() {
        super();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean isOverlaySettingsOpened() {
        // Any stored value of 1 or more counts as opened; the default of 0 means the settings
        // screen has not been shown yet.
        int permissionFlag = SharedPreference.getInt(context, overlayPermissionFlagKey, 0);
        return permissionFlag >= 1;
    }

    /**
     * Returns true whenever addOverlayViews was called. On API 23+ without permission, the first
     * call opens the system overlay settings and records that. A later call that still finds no
     * permission turns the lock-screen preference off, stops ServiceLockScreen and broadcasts the
     * unlock action. Both of those branches return false, so onCreate stops the service.
     */
    public boolean ensureOverlayPermission() {
        boolean isEnsureOverlay = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {
                if (isOverlaySettingsOpened()) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                    if (WeatherUtils.isServiceRunning(context, ServiceLockScreen.class)) {
                        context.stopService(new Intent(context, ServiceLockScreen.class));
                    }
                    sendBroadcast(new Intent("com.mivino.accuweather.accurate.weather.forecast.unlock"));
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    SharedPreference.setInt(context, overlayPermissionFlagKey, 1);
                }
            } else {
                addOverlayViews();
                isEnsureOverlay = true;
            }
        } else {
            addOverlayViews();
            isEnsureOverlay = true;
        }
        return isEnsureOverlay;
    }

    public void addOverlayViews() {
        // Without overlay permission nothing is added and no error is raised.
        if (RuntimePermissions.checkOverlayPermission(this)) {
            try {
                // First window: overlayView at size 0×0, non-focusable, of type
                // TYPE_SYSTEM_OVERLAY.
                WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(0, 0,
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                window.addView(overlayView, localLayoutParams);

                // Second window: lockView filling the screen as TYPE_SYSTEM_ALERT. It has no
                // FLAG_NOT_FOCUSABLE, so it can take focus, and FLAG_NOT_TOUCH_MODAL lets touches
                // outside it reach the windows behind.
                localLayoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        , PixelFormat.TRANSLUCENT);
                windowManager.addView(lockView, localLayoutParams);

            } catch (Exception ex) {
                // A failure to add a window is only printed; ensureOverlayPermission still returns
                // true, and onCreate goes on binding views.
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The preference is checked first, so a disabled lock screen stops without inflating or
        // adding anything.
        if (!PreferenceHelper.isLockScreenEnable(context)) {
            stopSelf();
        } else {
            featureChecker = new FeatureChecker(context);
            overlayView = new View(this);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            // Inflated with a null parent because it becomes the root view of its own window.
            lockView = inflater.inflate(R.layout.activity_lock_screen, null);
            if (ensureOverlayPermission()) {
                bindViews();
                // Only the first saved address is shown; with no saved addresses the service
                // stops.
                List<Address> addresses = ApplicationModules.getAddressList(context);
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                    // Cached weather is bound at once so the screen has content before any network
                    // reply; loadWeather then skips the request if this cache is fresh.
                    weatherEntity = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
                    if (weatherEntity != null) {
                        weatherEntity.setAddressFormatted(address.getFormatted_address());
                        bindWeatherData(weatherEntity);
                    }
                    loadWeather();
                    // API 11–13 use the older status-bar flag. API 14 and above request a stable
                    // full-screen layout with hidden navigation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        lockView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                } else {
                    stopSelf();
                }
            } else {
                stopSelf();
            }
        }
    }

    private void bindViews() {
        swipeLayout = (SwipeLayout) lockView.findViewById(R.id.view_main_lock_screen);
        refreshLayout = (SwipeRefreshLayout) lockView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = (ViewPager) lockView.findViewById(R.id.viewpager_lock_screen);
        backgroundView = (KenBurnsView) lockView.findViewById(R.id.iv_bg_lock_screen);

        pageIndicator = (CirclePageIndicatorLockScreen) lockView.findViewById(R.id.indicator_lock);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        // The indicator radius is 5 dp in pixels, for example 15 px at density 3.0.
        pageIndicator.setRadius(5 * density);
        // The user cannot pull to refresh, but loadWeather and the result callbacks still drive
        // the spinner in code.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWeather();
            }
        });
        // Returning true consumes every touch, so tapping the indicator never changes the page.
        pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        enableLeftSwipe();
    }

    private void enableLeftSwipe() {
        // Drags img_background from the left edge. Only one direction is on at a time, and
        // updateSwipeForPage switches it by page.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    private void enableRightSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    @Override
    public void onUnlockBarTouched() {
        if (swipeLayout != null) {
            DebugLog.loge("");
            // Stops the SwipeLayout's parents from intercepting the gesture that starts on the
            // unlock bar.
            swipeLayout.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void updateSwipeForPage() {
        // Page 0 uses the left drag edge and page 1 the right; any other page index leaves the
        // current setting as it is.
        if (viewPager.getCurrentItem() == 0) {
            enableLeftSwipe();
        } else if (viewPager.getCurrentItem() == 1) {
            enableRightSwipe();
        }
    }

    private void loadWeather() {
        // Without coordinates there is nothing to request, and the spinner is left alone.
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null)
            return;
        refreshLayout.setRefreshing(true);
        double lat = address.getGeometry().getLocation().getLat();
        double lng = address.getGeometry().getLocation().getLng();
        if (WeatherUtils.isNetworkAvailable(this)) {
            weatherEntity = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));
            if (weatherEntity != null) {
                // Cached data younger than 900000 ms (15 min) is reused. Data saved 10 minutes ago
                // skips the request; data 15 minutes old or older triggers it.
                boolean needToRefresh = System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 900000L;
                if (!needToRefresh) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    refreshLayout.setRefreshing(false);
                    return;
                }
            }
            // The reply comes back to onSuccess or to one of the error callbacks, tagged
            // LOCK_WEATHER.
            new WeatherLoader(RequestType.LOCK_WEATHER, this).fetchWeatherDataIfStale(lat, lng, 0L);
        } else {
            // When offline, whatever is already bound stays on screen and a toast reports the
            // missing network.
            refreshLayout.setRefreshing(false);
            Toast.makeText(this, context.getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAction(View view, boolean isFromStatusBar) {
        // Each listed case except tvDoneLock, when the preference is still on, dismisses the lock
        // screen by stopping the service and removing its windows; unlisted ids do nothing.
        switch (view.getId()) {
            case R.id.iv_camera_lock:
                // If the package is installed, its launch intent opens the app. Otherwise, when
                // BaseApplication is not ready, MainActivity is restarted in a cleared task.
                if (WeatherUtils.isAppInstalled(context, "com.mivino.accuweather.accurate.weather.forecast")) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.mivino.accuweather.accurate.weather.forecast");
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else if (!BaseApplication.isReady()) {
                    MainActivity.getInstance().finish();
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                stopSelf();
                onDestroy();
                break;
            case R.id.tvDoneLock:
                // The done button dismisses the screen only after the lock-screen preference has
                // been turned off, and then it also broadcasts the unlock action.
                boolean isLockScreenEnable = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
                if (!isLockScreenEnable) {
                    stopSelf();
                    onDestroy();
                    sendBroadcast(new Intent("com.mivino.accuweather.accurate.weather.forecast.unlock"));
                }
                break;
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_rate_details_lock:
                // The lock screen is torn down before the rate or share action is launched.
                stopSelf();
                onDestroy();
                IntentHelper.rateApp(context);
                break;
            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                IntentHelper.shareApp(context);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Wrapped in try because onDestroy can run twice (action handlers call it directly before
        // the system does) and because the windows may never have been added; removing a view that
        // is not attached throws.
        try {
            if (overlayView != null && windowManager != null)
                windowManager.removeView(overlayView);
            if (lockView != null && windowManager != null)
                windowManager.removeView(lockView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The adapter's time receiver is unregistered only if the adapter was ever created.
        if (pagerAdapter != null)
            pagerAdapter.unregisterTimeReceiver();
        super.onDestroy();
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String tag) {
        // Only LOCK_WEATHER replies are handled; a reply that fails to parse leaves the current
        // content unchanged.
        if (requestType.equals(RequestType.LOCK_WEATHER)) {
            refreshLayout.setRefreshing(false);
            weatherEntity = WeatherUtils.parseWeatherEntity(response);
            if (weatherEntity != null) {
                // loadWeather compares this timestamp against its 15-minute limit.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    // Saved under the address id, so the next start and the freshness check find
                    // this data.
                    ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherEntity);
                }
                bindWeatherData(weatherEntity);
            }
            refreshLayout.setRefreshing(false);
        }
    }

    private void bindWeatherData(WeatherEntity weatherEntity) {
        if (weatherEntity != null) {
            // The background image follows the current weather icon.
            int iconRes = WeatherUtils.getWeatherIconRes(weatherEntity.getCurrently().getIcon());
            backgroundView.setImageResource(iconRes);
            String addressFormatted = weatherEntity.getAddressFormatted();
            // The adapter is created once, with or without data; later calls only refresh its
            // pages.
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenPagerAdapter(this, weatherEntity, addressFormatted, this, this, this, featureChecker, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        } else {
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenPagerAdapter(this, null, null, this, this, this, featureChecker, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        }
        pagerAdapter.refreshPages(weatherEntity);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                updateSwipeForPage();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // Fully opening the swipe layout dismisses the lock screen.
                onUnlocked();
            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {
                // Closing the swipe restores full opacity after a partial drag.
                viewPager.setAlpha(1f);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                // Fades the pages as the drag grows: alpha = (300 − |offset|) / 300, so an offset
                // of 150 px gives 0.5 and 300 px gives 0.
                viewPager.setAlpha((300f - Math.abs(leftOffset)) / 300f);
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }
        });
    }

    /**
     * Errors stop the spinner; any content already bound stays on screen. With none bound yet,
     * onError binds the empty pages, so the unlock bar and the swipe still dismiss the screen.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorMsg) {
        refreshLayout.setRefreshing(false);
        if (pagerAdapter == null)
            bindWeatherData(null);
    }

    @Override
    public void onListTouched() {
        // Keeps the ViewPager's parents from taking over the gesture while a list inside a page is
        // touched.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onUnlocked() {
        // Same teardown as the action buttons: stopSelf plus a direct onDestroy call, which
        // removes the windows at once.
        stopSelf();
        onDestroy();
    }
}
