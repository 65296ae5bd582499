/*
 * Runs the home screen of a weather app: a pager of saved places, a navigation drawer, a splash
 * phase, a lock-screen toggle and ad placements. onCreate registers receivers, builds views, loads
 * the address list and starts a splash countdown. When the splash ends, either directly or once a
 * splash interstitial opens, initLocationFlow checks network, permission and GPS, then starts the
 * location service or asks the user. Place data returns through locationReceiver after the service
 * broadcasts, or through onSuccess after an IP lookup. Both refill the shared addresses list, pass
 * it through updateAddresses so it ends with one ad entry, and then build or refresh the pager.
 * Results from settings, place-list, overlay and radar screens are dispatched in onActivityResult,
 * and back presses pop detail fragments before closing the drawer or leading to exit.
 */
package com.mivino.accuweather.accurate.weather.forecast;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mivino.accuweather.accurate.weather.forecast.activities.ActivityContext;
import com.mivino.accuweather.accurate.weather.forecast.activities.MyLocationActivity;
import com.mivino.accuweather.accurate.weather.forecast.adapters.WeatherPagerAdapter;
import com.mivino.accuweather.accurate.weather.forecast.custom.CustomViewPager;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.database.Preference;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.fragments.DailyListFragment;
import com.mivino.accuweather.accurate.weather.forecast.fragments.HourlyForecastFragment;
import com.mivino.accuweather.accurate.weather.forecast.fragments.HourlyListFragment;
import com.mivino.accuweather.accurate.weather.forecast.fragments.NavigationDrawerFragment;
import com.mivino.accuweather.accurate.weather.forecast.models.FamousCity;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Geometry;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Location;
import com.mivino.accuweather.accurate.weather.forecast.models.LocationNetwork;
import com.mivino.accuweather.accurate.weather.forecast.news.NewsSetup;
import com.mivino.accuweather.accurate.weather.forecast.radar.RadarActivity;
import com.mivino.accuweather.accurate.weather.forecast.request.LocationFinder;
import com.mivino.accuweather.accurate.weather.forecast.request.MoreAppsLoader;
import com.mivino.accuweather.accurate.weather.forecast.request.RequestType;
import com.mivino.accuweather.accurate.weather.forecast.service.LocationService;
import com.mivino.accuweather.accurate.weather.forecast.service.NotificationService;
import com.mivino.accuweather.accurate.weather.forecast.service.ServiceLockScreen;
import com.mivino.accuweather.accurate.weather.forecast.utils.AddressCache;
import com.mivino.accuweather.accurate.weather.forecast.utils.IntentHelper;
import com.mivino.accuweather.accurate.weather.forecast.utils.LocationSettingsChecker;
import com.mivino.accuweather.accurate.weather.forecast.utils.ViewUtils;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.weather.WeatherConstants;
import com.mivino.accuweather.accurate.weather.forecast.weather.customview.PageChangeListener;
import com.mivino.accuweather.accurate.weather.forecast.weather.indicator.CirclePageIndicatorLockScreen;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.LockSettingsListener;
import com.mivino.accuweather.accurate.weather.forecast.weather.listener.SafeClickListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends ActivityContext
        implements ActivityCompat.OnRequestPermissionsResultCallback, NavigationDrawerFragment.NavigationDrawerCallbacks, LockSettingsListener {

    /**
     * Static handle to this activity, assigned in onCreate after the views, the splash timer and
     * the famous-city load have been started.
     */
    public static MainActivity instance;
    /**
     * Static reference to the drawer fragment found in initViews; lockReceiver calls its onResume
     * so the drawer picks up lock changes too.
     */
    public static NavigationDrawerFragment navigationDrawer;

    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;

    public HourlyListFragment hourlyListFragment;
    public DailyListFragment dailyListFragment;
    public HourlyForecastFragment hourlyForecastFragment;
    /**
     * Set when the launching intent carries OPEN_APP_SETTINGS; checkOpenSettingsExtra then runs
     * goBack, and showProDialogIfNeeded skips its prompt while it is true.
     */
    public boolean openSettingsRequested = false;

    View splashView;
    /**
     * True from onStop until the next onResume; onSplashFinished reads it so the splash
     * interstitial is not shown after the screen has stopped.
     */
    volatile boolean stopped = false;
    private AlertDialog networkDialog;
    private LocationFinder ipLocator;
    private CustomViewPager viewPager;
    private WeatherPagerAdapter pagerAdapter;
    private CirclePageIndicatorLockScreen pageIndicator;
    /**
     * Refilled in place by every loader (clear, addAll, then updateAddresses) rather than
     * replaced, and handed to the adapter and the page-change listener in setupViewPager.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Title of the home page; back handling passes it to setTitleText again after a detail screen
     * has changed the toolbar text.
     */
    private String currentTitle;
    private boolean currentLocationEnabled;
    private boolean lockScreenOn = false;
    /**
     * Comes from KEY_FIRT_SETTINGS; while it is true and GPS is off, initLocationFlow shows the
     * GPS dialog once and then saves false.
     */
    private boolean firstLaunch = false;
    /**
     * True after the user taps the location icon; the next address update from the service or the
     * IP lookup jumps to page 1 and clears it, and the cancel buttons of several dialogs clear it
     * too.
     */
    private boolean detectingLocation = false;
    /**
     * Set from the launch intent; when true, the place named by locationWidgetKey is selected
     * after the pager is built and after an IP answer. A tap on the location icon clears it so the
     * manual detection is not overridden.
     */
    private boolean launchedFromWidget = false;
    private String locationWidgetKey;
    private LinearLayout lockLayout;
    private ImageView lockImage;
    private TextView lockText;
    private LockSettingsListener lockListener;

    private RelativeLayout optionLayout;
    private LinearLayout titleLayout, locationLayout;
    private TextView titleText;
    private Toolbar toolbar;
    private ImageView homeImage;
    private ImageView locationImage;
    private ConnectivityManager connectivityManager;
    /**
     * Zero until setBackground runs; setHomeBackgroundState falls back to bg1 while it is zero.
     */
    private int homeBackgroundRes;
    private ImageView giftImage;
    private InterstitialAd giftInterstitialAd;
    /**
     * Banner retry count: incremented on each failure up to 2 and then reset, so one chain makes
     * at most three load attempts.
     */
    private int retryCounter = 0, adRetryCount = 0;
    /**
     * Counts back presses that popped a detail screen; maybeShowInterstitial offers the ad when it
     * is 0, 3, 6 and so on.
     */
    private int interstitialCounter = 0;
    Handler handler;
    /**
     * interstitialPending is set once a back-navigation interstitial is shown and makes showExitAd
     * go straight to the dialog; localeChanged is set by localeReceiver and read in
     * onRestoreInstanceState.
     */
    private volatile boolean interstitialPending = false, localeChanged = false;
    /**
     * Cleared in onDestroy; the IP lookup callbacks check it before touching views or dialogs.
     */
    private volatile boolean activityActive = true;
    InterstitialAd interstitialAd;
    /**
     * splashAdPending defers initLocationFlow to onAdOpened when the splash shows the
     * interstitial; exitAdPending makes onAdClosed open the exit dialog after an exit-time ad.
     */
    private volatile boolean splashAdPending = false, exitAdPending = false;
    /**
     * Runs exitRunnable; exitRunnable sets this to null when it finishes the activity, which is
     * why onDestroy checks it for null.
     */
    private Handler mainHandler = new Handler();
    private PageChangeListener pageChangeListener;
    private MaterialDialog alertDialog;
    //Splash time out
    private static int splashDelay = 2000;
    private AlertDialog exitDialog;
    private ProgressDialog loadingDialog;

    /**
     * Posted by resetTitleScroll 3 s after each title change; it switches the title from an end
     * ellipsis to a marquee, where a repeat limit of -1 means scroll indefinitely. The scrolling
     * only runs because initViews marks the title as selected.
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {

            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleText.setMarqueeRepeatLimit(-1);
            titleText.setSingleLine(true);
            titleText.setFocusable(true);
        }
    };

    /**
     * Polling loop started by scheduleExit after AppExitDialog has shown its own dialog. Every 100
     * ms it checks whether that dialog asked to exit; when it did, the flag is reset, the loop
     * removes itself and the activity finishes, otherwise it reposts itself.
     */
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            if (com.tohsoft.lib.AppExitDialog.isExitRequested()) {
                com.tohsoft.lib.AppExitDialog.setExitRequested(false);
                mainHandler.removeCallbacks(exitRunnable);
                exitRunnable = null;
                mainHandler = null;
                finish();
            } else mainHandler.postDelayed(this, 100);
        }
    };

    /**
     * Sets the listener told about lock-screen changes made by the home lock button, the overlay
     * result and the turn-off dialog; it has to be set before those paths run.
     */
    public void setLockListener(LockSettingsListener lockListener) {
        this.lockListener = lockListener;
    }

    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    /**
     * Receives the location service broadcast. An extra named DETECT_LOCATION asks for an IP
     * lookup instead of a list reload.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("DETECT_LOCATION")) {
                detectLocationByIp(true);
            } else {
                // Otherwise a result has been stored: close the spinner, reload and normalise the
                // list, and build the pager if the delayed build in initViews has not run yet.
                dismissLoadingDialog();
                List<Address> addressList = ApplicationModules.getAddressList(context);
                addresses.clear();
                addresses.addAll(addressList);
                updateAddresses(addresses);
                if (pagerAdapter == null) {
                    setupViewPager();
                } else pagerAdapter.notifyDataSetChanged();

                // Moves to the first address only when detection was requested from this screen,
                // once: the flag is cleared, as in the IP answer.
                if (viewPager != null && addresses.size() >= 2 && detectingLocation) {
                    detectingLocation = false;
                    viewPager.setCurrentItem(1);
                }
                // Page 1 is loaded directly whenever it is the selected page, whether or not the
                // jump above happened.
                if (viewPager.getCurrentItem() == 1) {
                    pagerAdapter.loadPage(1);
                }
            }
        }
    };

    /**
     * Only records the change; onRestoreInstanceState restarts the activity when it finds the flag
     * set.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            localeChanged = true;
        }
    };

    /**
     * Runs for every connectivity broadcast, including those for a lost connection; both the
     * network check and the reaction swallow any exception.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = false;
            try {
                isConnected = WeatherUtils.isNetworkAvailable(MainActivity.this);
            } catch (Exception e) {
            }
            try {
                if (isConnected) {
                    if (networkDialog != null && networkDialog.isShowing()) {
                        networkDialog.dismiss();
                    }

                    //Load ads
                    loadAds();

                    //Check current location
                    boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    // With current location switched on but no stored current address, an IP
                    // lookup fills it; otherwise the selected page is reloaded now that the
                    // network is back.
                    Address addressCurent = ApplicationModules.getCurrentAddress(getActivityContext());
                    if (addressCurent == null && isCurrentLocation) {
                        detectLocationByIp(true);
                    } else if (pagerAdapter != null) {
                        pagerAdapter.loadPage(viewPager.getCurrentItem());
                    }

                } else {
                    // Offline: any detection spinner is closed and a long toast reports the
                    // missing network.
                    dismissLoadingDialog();
                    Toast.makeText(getActivityContext(), getActivityContext().getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ignore) {
            }
        }
    };

    /**
     * Resyncs the home lock icon with the saved KEY_LOCK_SCREEN value when the unlock action is
     * broadcast, and lets the drawer refresh its own state.
     */
    private BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                lockImage.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockImage.setImageResource(R.drawable.ic_unlock_home);
            }

            if (navigationDrawer != null) {
                navigationDrawer.onResume();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState starts the activity as new, so the fragment
        // manager does not restore fragments from an earlier instance.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        UtilsLib.preventCrashError(this);

        // Intent extras decide whether a widget opened the screen and which place name it carries.
        ipLocator = new LocationFinder(this);
        launchedFromWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        locationWidgetKey = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        // The IP locator reports back through onSuccess and onError of this activity.
        firstLaunch = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);

        // Five receivers are registered here and each one is unregistered in onDestroy; adding a
        // receiver means adding both calls.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(locationReceiver, new IntentFilter("com.droidteam.weather.location.service"));
        registerReceiver(lockReceiver, new IntentFilter("com.mivino.accuweather.accurate.weather.forecast.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // initViews has to run before startSplashTimer, which needs splashView from it.
        initViews();

        // The interstitial object is created before the splash timer starts, so the first tick
        // already sees it; with ads off or no network it stays null and the first tick ends the
        // splash.
        new Thread(this::loadInterstitialAd).run();
        startSplashTimer();
        loadFamousCities();
        instance = this;
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // Two seconds after start, AppExitDialog's library is initialised and the banner, middle
        // and small ads start loading.
        new Handler().postDelayed(() -> {
            initTohsoftLib();
            loadAds();
        }, 2000);

        // bg1 is drawn behind the pager until setBackground chooses another image.
        WeatherUtils.loadBackground(this, R.drawable.bg1, homeImage);
        clearOldHourlyData();
        loadMoreApps();
    }

    /**
     * Runs once the splash has ended, from onSplashFinished or from onAdOpened when a splash ad
     * was shown.
     */
    private void initLocationFlow() {
        // Offline, no location step is taken here; the lock screen, settings, pro and news steps
        // below still run.
        if (WeatherUtils.isNetworkAvailable(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                // GPS off leads to the dialog only on first launch; on later launches the service
                // starts even with GPS off.
                if (isGpsEnabled() || !firstLaunch) {
                    startLocationService();
                } else {
                    // The flag is cleared in memory and in preferences before the dialog opens, so
                    // later launches skip it.
                    firstLaunch = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false,
                            getActivityContext());
                    showGpsSettingsDialog();
                }
            } else RuntimePermissions.requestLocationPermission(getActivityContext());
        }
        updateLockScreen();
        checkOpenSettingsExtra();
        showProDialogIfNeeded();

        // Launch counter for the news prompt: the very first launch reads 0 and saves 1 without
        // asking; every later launch reads at least 1 and may show the dialog.
        int openCount = PreferenceHelper.getIntSPR("KEY_OPEN_COUNT", getActivityContext());
        if (openCount >= 1) {
            showNewsPermissionDialog(true);
        }
        openCount++;
        // At 10,000 the counter drops back to 100, which keeps it above 1 so the news check still
        // runs on every launch.
        if (openCount == 10_000) {
            openCount = 100;
        }
        PreferenceHelper.saveIntSPR("KEY_OPEN_COUNT", openCount, getActivityContext());

    }

    /**
     * With the extra present, goBack runs 200 ms later; with no detail screen open, that opens the
     * drawer if it is closed.
     */
    public void checkOpenSettingsExtra() {

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            openSettingsRequested = true;
        }
        new Handler().postDelayed(() -> {
            if (openSettingsRequested) {
                goBack();
            }
        }, 200);
    }

    /**
     * Shows the loaded interstitial before the exit dialog, and onAdClosed opens the dialog
     * because exitAdPending is set. Without a loaded ad, or once a back-navigation ad has been
     * shown, the dialog opens directly.
     */
    public void showExitAd() {
        if (interstitialAd != null && interstitialAd.isLoaded() && !interstitialPending) {
            exitAdPending = true;
            interstitialAd.show();
        } else showExitDialog();
    }

    /**
     * Counts cancels of the news overlay request; once the count reaches 2, automatic prompts
     * switch the news feature off instead of asking again.
     */
    private void incrementOverlayCancelCount() {
        SharedPreference.setInt(this, "com.mivino.accuweather.accurate.weather.forecastCOUNT_CANCEL_OVERLAY_PERMISSION", SharedPreference.getInt(this, "com.mivino.accuweather.accurate.weather.forecastCOUNT_CANCEL_OVERLAY_PERMISSION", 0) + 1);
    }

    private boolean isOverlayCancelLimitReached() {
        return SharedPreference.getInt(this, "com.mivino.accuweather.accurate.weather.forecastCOUNT_CANCEL_OVERLAY_PERMISSION", 0) >= 2;
    }

    /**
     * Asks only while the news feature is on, the overlay permission is missing and this dialog is
     * not already showing. initLocationFlow passes true; a caller passing false gets the dialog
     * even after the cancel limit has been reached.
     */
    public void showNewsPermissionDialog(boolean autoShow) {
        if (NewsSetup.isWeatherNewsEnabled(getActivityContext()) && !WeatherUtils.canDrawOverlays(this) && (alertDialog == null || !alertDialog.isShowing())) {
            if (isOverlayCancelLimitReached() && autoShow) {
                NewsSetup.setWeatherNewsEnabled(getActivityContext(), false);
            } else {
                alertDialog = new MaterialDialog.Builder(getActivityContext())
                        .title(R.string.lbl_today_weather_news)
                        .content(R.string.lbl_description_today_weather_news_permission)
                        .negativeText(R.string.button_cancel)
                        .onNegative((dialog, which) -> {
                            incrementOverlayCancelCount();
                        })
                        .positiveText(R.string.lbl_grant)
                        .onPositive((dialog, which) -> {
                            // Grant only opens the system overlay request; the cancel count stays
                            // as it is.
                            RuntimePermissions.requestOverlayPermission(this);
                        })
                        .build();
                alertDialog.show();
            }
        }
    }

    /**
     * Loads the more-apps data with the application context, so the loader does not hold this
     * activity.
     */
    private void loadMoreApps() {
        new MoreAppsLoader(getApplicationContext()).load();
    }

    /**
     * Three seconds after start, old hourly weather data is cleared through ApplicationModules.
     */
    private void clearOldHourlyData() {
        new Handler().postDelayed(() -> ApplicationModules.getInstants().clearOldDataOfHourlyWeather(getActivityContext()), 3 * 1000);
    }

    /**
     * Starts LocationService and returns true in every case. With GPS on but the location mode
     * below high accuracy, it also shows the accuracy dialog; the service starts anyway.
     */
    public boolean startLocationService() {
        if (!isLocationServiceEnabled() && isGpsEnabled()) {
            showLocationAccuracyDialog();
        }
        startService(new Intent(this, LocationService.class));
        return true;
    }

    /**
     * From API 19 it reads LOCATION_MODE and treats only high-accuracy mode as enabled, so
     * battery-saving or sensors-only mode returns false. A missing setting leaves 0, which is
     * LOCATION_MODE_OFF, and also returns false. Older versions return true when any provider is
     * listed.
     */
    public boolean isLocationServiceEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(getActivityContext().getContentResolver(),
                        Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF &&
                    locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            String allowedProviders = Settings.Secure.getString(getActivityContext().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(allowedProviders);
        }
    }

    /**
     * The dialog cannot be dismissed by back or by an outside touch. Cancel stops the manual
     * detection and its spinner; Settings opens location settings with code 116, which
     * onActivityResult handles.
     */
    private void showLocationAccuracyDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivityContext())
                .content(R.string.lbl_alert_gps_low_accuracy_mode)
                .cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative((dialog1, which) -> {
                    detectingLocation = false;
                    dismissLoadingDialog();
                })
                .positiveText(R.string.settings)
                .onPositive((dialog1, which) -> {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116);
                })
                .build();
        dialog.show();
    }

    /**
     * markReady lets the splash countdown stop waiting, the lock icon is synced with preferences,
     * and the visible page resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        BaseApplication.markReady();
        updateLockIcon();
        refreshFragments();

        if (pagerAdapter != null) {
            pagerAdapter.resumePage(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While not ready, the splash countdown keeps waiting for the ad, up to its time limit.
        BaseApplication.markNotReady();
    }

    @Override
    protected void onStop() {
        // Read by onSplashFinished so no splash ad is shown to a stopped screen.
        stopped = true;
        WeatherUtils.setKeyboardVisible(this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared first so IP lookup callbacks arriving during teardown leave the views alone.
        activityActive = false;
        unregisterReceiver(locationReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(lockReceiver);
        unregisterReceiver(timeTickReceiver);
        // mainHandler is null once exitRunnable has finished the activity.
        if (mainHandler != null) {
            mainHandler.removeCallbacks(exitRunnable);
        }
        super.onDestroy();
    }

    /**
     * Skipped for the pro build and when the settings extra was given; otherwise it runs 500 ms
     * later unless the user has turned the prompt off.
     */
    private void showProDialogIfNeeded() {
        if (!FeatureFlags.isPro) {
            if (!openSettingsRequested)
                new Handler().postDelayed(() -> {
                    if (!SharedPreference.getBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", false)) {
                        // Worked example: stored values 0, 1 and 2 give counts 1, 2 and 3; at 3
                        // the dialog shows and 5 is stored, so the next count is 6. The dialog
                        // then shows again at 10, 15, 20 and so on.
                        int count = SharedPreference.getInt(getActivityContext(), "GET_PRO_APP_VERSION", 0) + 1;
                        SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", count);
                        if (count > 0 && (count == 3 || count % 5 == 0)) {
                            if (count == 3)
                                SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", 5);
                            showProDialog();
                        }
                    }
                }, 500);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, so the notification alarm is set up again whenever the screen
        // becomes visible.
        scheduleNotification();
    }

    /**
     * When the ongoing notification setting is on, it sets a repeating wake-up alarm every half
     * hour starting now and starts the service at once. Request code 0 with FLAG_UPDATE_CURRENT
     * yields the same PendingIntent every time, so AlarmManager replaces the earlier alarm instead
     * of adding another.
     */
    public void scheduleNotification() {
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            Intent notifyIntent = new Intent(this, NotificationService.class);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
            startService(new Intent(this, NotificationService.class));
        }
    }

    /**
     * Called only when there is saved state to restore; if the locale changed meanwhile, the
     * activity relaunches itself in a fresh task so strings and views are rebuilt in the new
     * language.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (localeChanged) {
            Intent mStartActivity = new Intent(this, MainActivity.class);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mStartActivity);
            finish();
        }
    }

    /**
     * Creates the banner, middle and small ad views one after another when ads are enabled and the
     * network is up; each loader repeats the same check, since loadBannerAd also calls itself on
     * retry.
     */
    private void loadAds() {
        if (!FeatureFlags.adsEnabled || !UtilsLib.isNetworkConnect(getActivityContext())) {
            return;
        }
        new Thread(() -> {
            loadBannerAd();
            loadMiddleAd();
            loadSmallAd();
        }).run();
    }

    /**
     * Stores the banner in WeatherConstants for the fragments to add. A failure hides it and
     * retries twice: the first two failures set adRetryCount to 1 and 2 and reload, and the third
     * resets it to 0 and stops.
     */
    private void loadBannerAd() {
        if (!FeatureFlags.adsEnabled || !UtilsLib.isNetworkConnect(getActivityContext())) {
            return;
        }

        WeatherConstants.bannerAd = ViewUtils.createBannerAd(getActivityContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                WeatherConstants.bannerAd.setVisibility(View.GONE);
                if (adRetryCount < 2) {
                    adRetryCount++;
                    loadBannerAd();
                } else {
                    adRetryCount = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                WeatherConstants.bannerAd.setVisibility(View.VISIBLE);
                adRetryCount = 0;
                // A loaded banner is pushed to the visible page and to any open detail fragments.
                refreshFragments();
            }
        });

    }

    /**
     * Unlike the banner, the middle ad is not retried when it fails; it is only hidden.
     */
    private void loadMiddleAd() {
        if (!FeatureFlags.adsEnabled || !UtilsLib.isNetworkConnect(getActivityContext())) {
            return;
        }
        WeatherConstants.middleAd = ViewUtils.createMiddleAd(getActivityContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (null != WeatherConstants.middleAd)
                    WeatherConstants.middleAd.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (null != WeatherConstants.middleAd) {
                    WeatherConstants.middleAd.setVisibility(View.VISIBLE);
                    refreshFragments();
                }
            }
        });
    }

    /**
     * The small ad is also placed in the exit dialog by showExitDialog; loading it does not
     * refresh the fragments.
     */
    private void loadSmallAd() {
        if (!FeatureFlags.adsEnabled || !UtilsLib.isNetworkConnect(getActivityContext())) {
            return;
        }
        WeatherConstants.smallAd = ViewUtils.createSmallAd(getActivityContext(), new AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (null != WeatherConstants.smallAd)
                    WeatherConstants.smallAd.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (null != WeatherConstants.smallAd)
                    WeatherConstants.smallAd.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * One interstitial serves the splash, back navigation and exit; its listener uses the two
     * pending flags to decide which flow to continue.
     */
    private void loadInterstitialAd() {
        if (!FeatureFlags.adsEnabled || !UtilsLib.isNetworkConnect(getActivityContext())) {
            return;
        }
        interstitialAd = ViewUtils.createInterstitialAd(getActivityContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Dropping the object makes the next splash tick stop waiting and end the splash.
                interstitialAd = null;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Only the exit flow continues when the ad closes; the splash flow already
                // continued when the ad opened.
                if (exitAdPending) {
                    exitAdPending = false;
                    showExitDialog();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (splashAdPending) {
                    splashAdPending = false;
                    mProgressLoading.setVisibility(View.GONE);
                    initLocationFlow();
                }
            }


        });
    }

    /**
     * Refreshes the selected pager page and lets each detail fragment that is still set re-add its
     * banner; handleBackPress clears those fields, so closed fragments are skipped.
     */
    private void refreshFragments() {
        if (pagerAdapter != null && viewPager != null) {
            pagerAdapter.refreshPage(viewPager.getCurrentItem());
        }
        if (dailyListFragment != null) {
            dailyListFragment.updateBanner();
        }

        if (hourlyListFragment != null) {
            hourlyListFragment.updateBanner();
        }

        if (hourlyForecastFragment != null) {
            hourlyForecastFragment.updateBanners();
        }
    }

    /**
     * Showing the ad is skipped once onStop has set stopped. When the ad is shown, splashAdPending
     * defers initLocationFlow until listener onAdOpened() runs. Otherwise the location flow starts at once.
     */
    final void onSplashFinished() {
        if (!stopped && interstitialAd != null && interstitialAd.isLoaded()) {
            splashAdPending = true;
            interstitialAd.show();
        } else {
            initLocationFlow();
            mProgressLoading.setVisibility(View.GONE);
        }
        // The splash image hides in both branches; the progress overlay hides here only in the
        // direct branch, and onAdOpened hides it otherwise.
        splashView.setVisibility(View.GONE);
    }

    /**
     * Kept in a field so onTick can cancel it; it is created and started once per onCreate.
     */
    private CountDownTimer splashTimer;

    private void startSplashTimer() {
        splashView.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);
        // splashDelay is 2000 ms; without the pro flag the limit is 2000 + 5000 = 7000 ms, ticking
        // every 100 ms.
        final long splashDelayC = splashDelay;
        long totalC = splashDelay + (FeatureFlags.isPro ? 0 : 5000);

        splashTimer = new CountDownTimer(totalC, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The countdown keeps waiting only while an ad object exists but isLoaded() is false or
                // the app is not marked ready. In any other case, including no ad object at all,
                // the timer is cancelled and the splash ends on that tick.
                if (interstitialAd != null && (interstitialAd == null || !interstitialAd.isLoaded() || !BaseApplication.isReady())) {
                    // Once 2000 ms have passed the splash image hides while the progress overlay
                    // stays up; for example, at millisUntilFinished 5000 the elapsed time is 7000
                    // − 5000 = 2000, which reaches the delay.
                    if (totalC - millisUntilFinished >= splashDelayC) {
                        splashView.setVisibility(View.GONE);
                    }
                } else {
                    splashTimer.cancel();
                    onSplashFinished();
                }
            }

            // Reached only when the ad never became ready within the limit, because cancelling in
            // onTick stops the timer before it finishes.
            @Override
            public void onFinish() {
                onSplashFinished();
            }
        };
        splashTimer.start();
    }

    public boolean isGpsEnabled() {
        LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Not cancellable. Settings opens location settings with code 116; Cancel falls back to an IP
     * lookup when the user asked for detection from the location icon, and otherwise starts the
     * location service without GPS.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, (dialog, which) -> {
            dialog.dismiss();
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116);
        });

        builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
            if (detectingLocation) {
                detectLocationByIp(true);
            } else {
                startLocationService();
            }
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Code 1004 is treated as the location permission answer: granted with GPS off shows the GPS
     * dialog and clears the first-launch flag, granted with GPS on starts the service, and denied
     * falls back to an IP lookup. An empty result array, as when the request is interrupted,
     * counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1004:
                boolean accessLocationAccepted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (accessLocationAccepted) {
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false,
                                getActivityContext());
                    } else {
                        startLocationService();
                    }
                } else {
                    detectingLocation = false;
                    detectLocationByIp(true);
                }
                break;
            // Code 1010 checks READ_PHONE_STATE: a grant does nothing, and a denial for which the
            // system would still show a rationale gets a toast.
            case 1010:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_PHONE_STATE)) {
                    UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                }
            default:
                break;
        }
    }

    //Open wifi setting
    public boolean openWifiSettingsIfOffline() {
        // Opens Wi-Fi settings with code 115 only when no active network is connected, and reports
        // whether it did; the 115 branch of onActivityResult checks the network again.
        boolean settingsOpened = false;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
                    115);
            settingsOpened = true;
        }

        return settingsOpened;
    }

    /**
     * Brings the lock screen service in line with the saved setting each time the location flow
     * runs.
     */
    private void updateLockScreen() {
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockScreenService();
        } else stopLockScreenService();
    }

    /**
     * Starts the service and, 500 ms later, schedules LocationSettingsChecker unless it is already
     * scheduled, so repeated starts do not schedule it twice.
     */
    private void startLockScreenService() {
        startService(new Intent(this, ServiceLockScreen.class));
        new Handler().postDelayed(() -> {
            if (!LocationSettingsChecker.getInstance().isScheduled(getActivityContext()))
                LocationSettingsChecker.getInstance().schedule(getActivityContext());
        }, 500);
    }

    private void stopLockScreenService() {
        stopService(new Intent(this, ServiceLockScreen.class));
    }

    /**
     * Errors from the library's setup are printed and ignored, so startup goes on without it.
     */
    private void initTohsoftLib() {
        try {
            com.tohsoft.lib.LibSetup.init(this);

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Closes any earlier spinner first so loadingDialog refers to the only one shown; the user can
     * dismiss it with back or an outside touch.
     */
    private void showLoadingDialog(String title) {
        try {
            dismissLoadingDialog();
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(title);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from initViews before the pager exists: it fills addresses, and with current location
     * on and no stored current address with coordinates it starts an IP lookup. Offline it shows
     * the network dialog instead.
     */
    private void loadAddresses() {
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(getActivityContext()));
        updateAddresses(addresses);
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (WeatherUtils.isNetworkAvailable(this)) {
            if (currentLocationEnabled) {
                Address addressCurrent = ApplicationModules.getCurrentAddress(getActivityContext());
                if (addressCurrent == null || addressCurrent.getGeometry() == null) {
                    detectLocationByIp(true);
                }
            }
        } else showNoNetworkDialog();
    }

    /**
     * Does nothing while an IP request is already running, when offline, or when current location
     * is switched off; the answer arrives in onSuccess or onError. isShowLoading decides whether a
     * cancellable spinner covers the wait.
     */
    private void detectLocationByIp(boolean isShowLoading) {
        if (!ipLocator.isRequesting() && WeatherUtils.isNetworkAvailable(this) && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            DebugLog.loge("requestLocationIP");
            if (isShowLoading) {
                showLoadingDialog(getString(R.string.alert_detecting_data));
            }
            ipLocator.requestLocation(getActivityContext());
        }
    }

    /**
     * Settings opens Wi-Fi settings only if still offline; Cancel drops a pending manual
     * detection. The dialog is kept in networkDialog so connectivityReceiver and onActivityResult
     * can close it when the network returns.
     */
    private void showNoNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openWifiSettingsIfOffline();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                detectingLocation = false;
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * Each call builds a new adapter over addresses and sets it on the pager, replacing the
     * previous one. Any exception is swallowed, leaving the remaining steps undone.
     */
    private void setupViewPager() {
        try {
            pagerAdapter = new WeatherPagerAdapter(getSupportFragmentManager(), addresses);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
            final float density = getResources().getDisplayMetrics().density;
            // Indicator dots get a 5 dp radius: on a screen with density 3 that is 15 px.
            pageIndicator.setRadius(5 * density);
            pageChangeListener = new PageChangeListener(viewPager, pagerAdapter, addresses);

            pageIndicator.setOnPageChangeListener(pageChangeListener);
            // The list always ends with the ad entry, so two or more entries means at least one
            // real address, and item 1 selects the first one. With only the ad entry, page 0 is
            // loaded directly instead. A widget's place is selected first, so that no page starts
            // loading only to be dropped by the jump to it.
            if (launchedFromWidget) {
                selectAddress(locationWidgetKey);
            }
            if (addresses.size() >= 2 && viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(1);
            }
            // The toolbar title is taken from the first list entry.
            setTitleText(addresses.get(0).getFormatted_address());
            if (addresses.size() == 1) {
                pagerAdapter.loadPage(0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Jumps to page i + 1 for the first address whose text equals addressName, ignoring case; for
     * example, a match at index 2 selects page 3. String.valueOf turns a null address into the
     * text null, and with no match the page stays where it is.
     */
    private void selectAddress(String addressName) {
        if (viewPager != null) {
            for (int i = 0; i < addresses.size(); i++) {
                if (String.valueOf(addresses.get(i).getFormatted_address()).equalsIgnoreCase(addressName)) {
                    viewPager.setCurrentItem(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Loads the addresses before the pager field is looked up, wires the toolbar, drawer, title,
     * location, gift and lock controls, and builds the pager 100 ms later.
     */
    private void initViews() {
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        loadAddresses();
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicatorLockScreen) findViewById(R.id.indicatorHome);
        splashView = findViewById(R.id.rl_splash);
        locationLayout = (LinearLayout) findViewById(R.id.llLocation);
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        final View navigationDrawerView = findViewById(R.id.navigation_drawer);
        optionLayout = findViewById(R.id.rl_option_home);

        titleLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);
        homeImage = (ImageView) findViewById(R.id.ivHome);
        locationImage = (ImageView) findViewById(R.id.ivLocation);
        giftImage = (ImageView) findViewById(R.id.iv_gift_home);

        lockImage = findViewById(R.id.iv_lock_home);
        lockLayout = findViewById(R.id.ll_lock_home);
        lockText = findViewById(R.id.tv_lock_home);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleText = toolbar.findViewById(R.id.tvTitle);
        // The title shows the advertisement label until setupViewPager replaces it; setSelected is
        // what allows the later marquee to scroll.
        titleText.setText(getString(R.string.txt_advertisement));
        titleText.setSelected(true);
        giftImage.setVisibility(View.GONE);
        findViewById(R.id.iv_add_location).setOnClickListener(v -> openLocationSearch());

        // The drawer is stored in the static field and given this activity as its lock listener,
        // so lock changes made in the drawer reach onLockSettingsChanged.
        this.navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        this.navigationDrawer.setLockListener(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        assert navigationDrawerView != null;
        // The drawer takes 80% of the screen width using integer math: 1080 px gives 1080 * 8 / 10
        // = 864 px.
        navigationDrawerView.getLayoutParams().width = width * 8 / 10;

        if (currentLocationEnabled) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }

        splashView.setVisibility(View.VISIBLE);
        this.navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {
                // Taps on the pager are turned off while the drawer is open and turned back on
                // when it closes.
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View view) {
                viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
        // The menu icon runs goBack: it pops a detail screen if one is open, and otherwise toggles
        // the drawer.
        toolbar.setNavigationOnClickListener(v -> {
            goBack();
        });

        titleLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Opens the location list only when isDrawerOpen(START) is false. The drawer is locked closed
                // while that screen is open, and back handling unlocks it again.
                if (!NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
                        Intent i = new Intent(MainActivity.this, MyLocationActivity.class);
                        startActivityForResult(i, 110);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else showNoNetworkDialog();
                }
            }
        });

        assert locationLayout != null;
        locationImage.setOnClickListener(v -> {
            // Marks a manual detection, so the next address update jumps to the current location,
            // and cancels the widget selection so it does not override that jump.
            detectingLocation = true;
            launchedFromWidget = false;
            if (WeatherUtils.isNetworkAvailable(this)) {
                if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                    // With network, permission and GPS, the service runs behind a spinner; GPS off
                    // asks for settings, and a missing permission is requested and continues in
                    // onRequestPermissionsResult.
                    if (isGpsEnabled()) {
                        showLoadingDialog(getString(R.string.alert_detecting_data));
                        startLocationService();
                    } else {
                        showGpsSettingsDialog();
                    }
                } else {
                    RuntimePermissions.requestLocationPermission(getActivityContext());
                }
            } else showNoNetworkDialog();
        });

        // The gift button is hidden above; if shown, it shows or loads the gift interstitial, or
        // opens Wi-Fi settings when offline.
        giftImage.setOnClickListener(v -> {
            if (WeatherUtils.isNetworkAvailable(getActivityContext())) {
                showInterstitialAd();
            } else openWifiSettingsIfOffline();
        });

        lockLayout.setOnClickListener(v -> {
            // Reads the saved state rather than the field, so a change made elsewhere is
            // respected. Turning the lock on needs the overlay permission; without it the
            // permission is requested instead.
            lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());
            WeatherConstants.adShown = false;
            if (!lockScreenOn) {
                if (WeatherUtils.canDrawOverlays(MainActivity.this)) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true,
                            getActivityContext());
                    lockImage.setImageResource(R.drawable.ic_lock_home);
                    lockListener.onLockSettingsChanged(true, "LOCK_HOME");
                    Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                    startLockScreenService();
                } else {
                    WeatherUtils.requestOverlayPermission(MainActivity.this);
                }
            } else {
                showTurnOffLockDialog();
            }
        });

        updateLockIcon();

        // The pager is built 100 ms later, after loadAddresses above has filled the list, unless an
        // IP answer has built it since: a second build would drop a page while it loads. Either
        // build selects the widget's address.
        new Handler().postDelayed(() -> {
            if (pagerAdapter == null) {
                setupViewPager();
            }
        }, 100);
    }

    public TextView getLockText() {
        return lockText;
    }

    /**
     * The toolbar up action runs the same back handling as onBackAction before the default up
     * handling.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackAction();
        return super.onSupportNavigateUp();
    }

    /**
     * Not cancellable. Turn off saves false, updates the icon, notifies the listener and stops the
     * service; Keep does nothing.
     */
    private void showTurnOffLockDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.txt_off_lock_screen);
        dialog.setPositiveButton(getString(R.string.txt_turn_off), (dialog1, which) -> {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false,
                    getActivityContext());
            lockImage.setImageResource(R.drawable.ic_unlock_home);
            lockListener.onLockSettingsChanged(false, "LOCK_HOME");
            stopLockScreenService();
        });
        dialog.setNegativeButton(getString(R.string.txt_keep), (dialog1, which) -> {

        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void updateLockIcon() {
        lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());
        if (lockScreenOn) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    public void setLocationClickable(boolean isClick) {
        locationLayout.setClickable(isClick);
        titleLayout.setClickable(isClick);
    }

    public void setNavigationIconDrawable(Drawable icon) {
        toolbar.setNavigationIcon(icon);
    }

    /**
     * Every call replaces currentTitle, which back handling passes to this method again.
     */
    public void setTitleText(String text) {
        titleText.setText(text);
        resetTitleScroll();
        currentTitle = text;
    }

    /**
     * Shows the title with an end ellipsis and restarts the 3 s wait before the marquee; removing
     * the pending runnable first means quick title changes leave only one switch queued. The
     * handler is created on first use.
     */
    public void resetTitleScroll() {
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine(true);
        titleText.setFocusable(true);
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(marqueeRunnable);
        handler.postDelayed(marqueeRunnable, 3000);
    }

    /**
     * Hides the pager, the location icon and the option bar behind a plain background; back
     * handling and updateLocationButton bring them back.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setHomeBackgroundRes(int backgroundRes) {

        homeImage.setBackgroundResource(backgroundRes);
        locationImage.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        optionLayout.setVisibility(View.GONE);
    }

    public void setHomeBackgroundState(boolean isDetail) {
        if (!isDetail) {
            if (homeBackgroundRes != 0) {
                homeImage.setBackgroundResource(homeBackgroundRes);
            } else homeImage.setBackgroundResource(R.drawable.bg1);
        } else {
            homeImage.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    /**
     * Records the choice in homeBackgroundRes so setHomeBackgroundState and goBack can restore it;
     * nobg replaces bg when isNoBg is true.
     */
    public void setBackground(int bg, boolean isNoBg) {
        if (isNoBg) {
            homeBackgroundRes = R.drawable.nobg;
            homeImage.setImageResource(R.drawable.nobg);
        } else {
            homeBackgroundRes = bg;
            homeImage.setImageResource(bg);
        }
    }

    /**
     * Request codes: 115 Wi-Fi settings, 110 place list, 116 location settings, 1102 overlay check
     * and 888 radar. The 115, 116 and 1102 branches run whatever the result code is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isCurrentPosition = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Back from Wi-Fi settings with network: reload the page if a current address with
        // coordinates exists or current location is off; otherwise detect through the GPS service
        // when possible, or else by IP.
        if (requestCode == 115) {
            Address address = ApplicationModules.getCurrentAddress(this);
            if (WeatherUtils.isNetworkAvailable(this)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                    // On first launch with GPS still off, the GPS dialog is shown again.
                    if (isCurrentPosition && !isGpsEnabled()) {
                        if (firstLaunch) {
                            showGpsSettingsDialog();
                        }
                    }

                }

                if ((address != null && address.getGeometry() != null) || !isCurrentPosition) {
                    if (pagerAdapter != null) {
                        pagerAdapter.loadPage(viewPager.getCurrentItem());
                    }
                } else if (WeatherUtils.isGpsEnabled(getActivityContext())
                        && RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                    startLocationService();
                } else detectLocationByIp(true);

            } else showNoNetworkDialog();
        }
        // The place list reports edits through extras: a changed list rebuilds the pager first,
        // and a chosen place is selected afterwards so the selection applies to the new adapter.
        if (resultCode == RESULT_OK && requestCode == 110) {
            updateLocationButton();
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddresses();
                setupViewPager();
            }
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                String address = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                selectAddress(address);
            }
        }
        // Back from location settings: with GPS still off an IP lookup runs; otherwise a spinner
        // shows and the service starts.
        if (requestCode == 116) {
            if (!isGpsEnabled()) {
                detectLocationByIp(true);
            } else {
                showLoadingDialog(getString(R.string.alert_detecting_data));
                startLocationService();
            }
        }
        // Overlay result: the lock turns on only when the permission is now granted; the icon is
        // resynced either way.
        if (requestCode == 1102) {
            if (!WeatherUtils.canDrawOverlays(MainActivity.this)) {
                lockListener.onLockSettingsChanged(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true,
                        getActivityContext());
                lockImage.setImageResource(R.drawable.ic_lock_home);
                lockListener.onLockSettingsChanged(true, "LOCK_HOME");
                Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();

                startLockScreenService();
            }
            updateLockIcon();
        }

        // The radar screen can return a place name and a list-changed flag; a list change is acted
        // on only together with ADDRESS_NAME.
        if (resultCode == RESULT_OK && requestCode == 888) {
            if (null != data.getExtras() && data.getExtras().containsKey("ADDRESS_NAME")) {
                if (data.getExtras().containsKey("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    reloadAddresses();
                    setupViewPager();
                }
                String address = data.getExtras().getString("ADDRESS_NAME");
                selectAddress(address);
            }
        }
    }

    /**
     * Refills the list like loadAddresses but without the network dialog; if the first entry is
     * the current address and has no coordinates, an IP lookup starts.
     */
    private void reloadAddresses() {
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(getActivityContext()));
        updateAddresses(addresses);
        if (!addresses.isEmpty() && (addresses.get(0).isCurrentAddress
                && addresses.get(0).getGeometry() == null)) {
            detectLocationByIp(true);
        }
    }

    /**
     * Accepts a missing or already closed dialog and clears the field, so later calls do nothing.
     */
    private void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fallback after a failed IP lookup: rebuilds the pager from the list in Preference; a null
     * list leaves only the ad entry.
     */
    private void loadAddressesFromPreference() {
        try {
            dismissLoadingDialog();
            addresses.clear();
            if (Preference.getAddressList(this) != null) {
                addresses.addAll(Preference.getAddressList(this));
            }
            updateAddresses(addresses);
            setupViewPager();
        } catch (Exception e) {

        }
    }

    /**
     * Any Volley error closes the spinner after the base handling.
     */
    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        super.onErrorResponse(error);
        dismissLoadingDialog();
    }

    /**
     * For a failed IP lookup while the activity is alive: close the spinner and, when no stored
     * current address has coordinates, rebuild from the saved places and show the error message.
     */
    @Override
    public void onError(RequestType type, int code, String message) {
        super.onError(type, code, message);
        if (type.equals(RequestType.CURRENT_LOCATION_IP)) {
            if (activityActive) {
                dismissLoadingDialog();
                Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                        new TypeToken<Address>() {
                        }.getType(), getActivityContext());
                if (address == null || address.getGeometry() == null) {
                    loadAddressesFromPreference();
                    UtilsLib.showToast(this, message);
                }
            }
        }
    }

    /**
     * Handles an IP lookup answer that contains country_code. It updates the stored current
     * address, or a new one marked as current, with the city, country and coordinates, saves it,
     * reloads the list, and builds or refreshes the pager.
     */
    @Override
    public void onSuccess(RequestType type, String response, String key) {
        super.onSuccess(type, response, key);
        try {
            if (type.equals(RequestType.CURRENT_LOCATION_IP)) {
                if (activityActive && response.contains("country_code")) {
                    locationImage.setVisibility(View.VISIBLE);
                    LocationNetwork locationNetwork = parseLocationNetwork(response);
                    Address address;
                    address = ApplicationModules.getCurrentAddress(getActivityContext());

                    if (address == null) {
                        address = new Address();
                        address.isCurrentAddress = true;
                    }
                    // If parsing failed and locationNetwork is null, the catch keeps the old name
                    // or falls back to the current-location label; the address is saved in either
                    // case below.
                    try {
                        // The name joins city and country with a comma and no space: Paris and
                        // France give Paris,France.
                        address.setFormatted_address(
                                locationNetwork.getCity() + "," + locationNetwork.getCountry());
                        address.setGeometry(new Geometry(
                                new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS",
                                getActivityContext());
                        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
                    } catch (Exception e) {
                        if (address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) {
                            address.setFormatted_address(getString(R.string.txt_current_location));
                        }
                    }
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS",
                            getActivityContext());
                    WeatherUtils.clearLocationState(this);
                    addresses.clear();
                    addresses.addAll(ApplicationModules.getAddressList(getActivityContext()));
                    updateAddresses(addresses);
                    dismissLoadingDialog();
                    if (pagerAdapter == null) {
                        setupViewPager();
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    if (viewPager != null && addresses.size() >= 2 && detectingLocation) {
                        detectingLocation = false;
                        viewPager.setCurrentItem(1);
                    }
                    if (viewPager.getCurrentItem() == 1) {
                        pagerAdapter.loadPage(1);
                    }
                    // A widget launch keeps its place selected even after the jump to the current
                    // location above.
                    if (launchedFromWidget) {
                        selectAddress(locationWidgetKey);
                    }
                    AddressCache.saveCountry(this, locationNetwork.getCountry());
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Parses the text into a JsonObject and then maps it to LocationNetwork; malformed text prints
     * the error and returns null.
     */
    private LocationNetwork parseLocationNetwork(String response) {
        Gson gson = null;
        LocationNetwork locationNetwork = null;
        try {
            gson = new Gson();
            JsonObject obj = gson.fromJson(response, JsonObject.class);
            locationNetwork = gson.fromJson(obj, new TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return locationNetwork;
    }

    /**
     * Replaces the fragment container; with addToBackStack true, back handling can pop it and
     * restore the home page. Errors during the commit are ignored.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        try {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.fragment_container, fragment);
            if (addToBackStack) trans.addToBackStack(null);
            trans.commit();
            // The screen covers the home page until back restores the pager and the option bar.
            viewPager.setVisibility(View.GONE);
            optionLayout.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Offers the ad on the 1st, 4th, 7th and later back pops that leave a detail screen, when
     * interstitialCounter is 0, 3, 6 and so on. If the ad is not loaded at that moment the chance
     * passes, since the counter advances anyway.
     */
    private void maybeShowInterstitial() {
        if (!FeatureFlags.adsEnabled) {
            return;
        }
        if ((interstitialCounter == 0 || interstitialCounter % 3 == 0) && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialPending = true;
        }
        interstitialCounter++;
    }

    /**
     * Holds the activity's lock while handling back, so concurrent calls run one after another.
     */
    @Override
    public synchronized void onBackAction() {
        handleBackPress();
    }

    /**
     * Ignores back while the progress overlay is visible, which covers the splash and the splash
     * ad.
     */
    public void handleBackPress() {
        try {
            if (mProgressLoading == null || mProgressLoading.getVisibility() != View.VISIBLE) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                    try {
                        // The detail fragment fields are cleared so refreshFragments below no
                        // longer updates their banners.
                        hourlyListFragment = null;
                        dailyListFragment = null;
                        hourlyForecastFragment = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    viewPager.setVisibility(View.VISIBLE);
                    optionLayout.setVisibility(View.VISIBLE);
                    maybeShowInterstitial();
                    WeatherUtils.setKeyboardVisible(this, false);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setHomeBackgroundState(false);
                    setTitleText(currentTitle);
                    setNavigationIconDrawable(getResources().getDrawable(R.drawable.ic_menu));
                    updateLocationButton();
                    optionLayout.setVisibility(View.VISIBLE);
                    setLocationBlocked(false);
                } else {
                    if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                    } else {

                        // AppExitDialog decides first; when it shows its own dialog, scheduleExit
                        // waits for its exit request. Otherwise the saved never-show-again choice
                        // either finishes at once or leads to the ad and the exit dialog.
                        if (com.tohsoft.lib.AppExitDialog.showIfNeeded(this, 1,
                                WeatherConstants.supportEmail, getString(R.string.app_name))) {
                            scheduleExit();
                        } else {
                            SharedPreferences pref = getSharedPreferences("com.mivino.accuweather.accurate.weather.forecast.EXIT_APP_PREF",
                                    Context.MODE_PRIVATE);
                            boolean exitApp = pref.getBoolean("EXIT_APP_SEL", false);

                            if (!exitApp) {
                                showExitAd();
                            } else {
                                finish();
                            }
                        }
                    }
                }
                refreshFragments();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleExit() {
        // Starts the 100 ms polling loop of exitRunnable; a loop left by an earlier back press is
        // dropped first.
        mainHandler.removeCallbacks(exitRunnable);
        mainHandler.postDelayed(exitRunnable, 100);
    }

    /**
     * Re-enables the title and shows the location icon only while current location is switched on.
     */
    private void updateLocationButton() {
        titleLayout.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            locationImage.setEnabled(true);
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
    }

    /**
     * OK and No thanks both stop future prompts by setting GET_PRO_APP_VERSION_DISABLE; Later
     * leaves the counter running.
     */
    public void showProDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive((dialog, which) -> {
                    SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                    IntentHelper.openFullVersion(getActivityContext());
                })
                .neutralText(getString(R.string.lbl_no_thanks))
                .onNeutral((dialog, which) -> {
                    SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                }).build().show();

    }

    /**
     * Builds the exit dialog with the small ad and a never-show-again box whose state is saved on
     * every toggle. Yes closes the dialog and finishes 150 ms later; No only cancels it.
     */
    private void showExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);

        LayoutInflater inflater = getLayoutInflater();
        View alertDialogView = inflater.inflate(R.layout.dialog_exit_app_2, null);

        RelativeLayout layout = alertDialogView.findViewById(R.id.ll_ads_container_exit);
        ViewUtils.addAdView(layout, WeatherConstants.smallAd);

        CheckBox checkExit = alertDialogView.findViewById(R.id.cb_never_show_again);
        checkExit.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences prefsExit = getSharedPreferences("com.mivino.accuweather.accurate.weather.forecast.EXIT_APP_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefsExit.edit();
            editor.putBoolean("EXIT_APP_SEL", isChecked);
            editor.apply();
        });

        builder.setView(alertDialogView);

        builder.setPositiveButton(R.string.btn_yes, (dialog, which) -> {
            exitDialog.dismiss();
            finishDelayed();
        });
        builder.setNegativeButton(R.string.btn_no, (dialog, which) -> dialog.cancel());
        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * Shows the gift ad when it is loaded; otherwise it starts a load so a later tap can show it.
     */
    public void showInterstitialAd() {
        if (giftInterstitialAd.isLoaded()) {
            giftInterstitialAd.show();
        } else {
            giftInterstitialAd.loadAd(ViewUtils.createAdRequest(getActivityContext()));
        }
    }

    /**
     * Finishes the activity 150 ms after the exit dialog's Yes.
     */
    private void finishDelayed() {
        new Handler().postDelayed(() -> {
            finish();
        }, 150);
    }

    /**
     * While offline with an empty saved list, leaving is blocked by a toast. Otherwise it pops one
     * detail screen, or closes the open drawer, or opens the closed drawer.
     */
    public void goBack() {
        try {
            if (!WeatherUtils.isNetworkAvailable(this)
                    && Preference.getAddressList(getActivityContext()) != null
                    && Preference.getAddressList(getActivityContext()).size() == 0) {
                Toast.makeText(getActivityContext(), R.string.txt_detele_back, Toast.LENGTH_LONG).show();
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                homeImage.setBackgroundResource(homeBackgroundRes);
                WeatherUtils.setKeyboardVisible(this, false);
                // popBackStack is asynchronous, so the count still includes the screen being
                // popped: 2 means one screen remains and keeps the back arrow, while 1 means the
                // home page returns.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavigationIconDrawable(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setHomeBackgroundState(false);
                    setNavigationIconDrawable(getResources().getDrawable(R.drawable.ic_menu));
                    updateLocationButton();
                    setTitleText(currentTitle);
                    setLocationBlocked(false);
                    optionLayout.setVisibility(View.VISIBLE);
                }

            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Item 0 opens the place list with code 110 and locks the drawer closed; item 1 jumps to the
     * first address page.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                if (WeatherUtils.isNetworkAvailable(this)) {
                    Intent i = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(i, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else showNoNetworkDialog();
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    public View getAddLocationView() {
        return findViewById(R.id.iv_add_location);
    }

    /**
     * Only sets the shared flag in WeatherConstants, which the lock button resets to false.
     */
    public void setAdsVisible(boolean visible) {
        WeatherConstants.adShown = visible;
    }

    /**
     * Unlike the title tap, this opens the place list without checking the network or the drawer
     * state.
     */
    public void openLocationSearch() {
        Intent i = new Intent(MainActivity.this, MyLocationActivity.class);
        startActivityForResult(i, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setLocationBlocked(boolean isBlocked) {
        if (isBlocked) {
            locationLayout.setClickable(false);
            titleLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleLayout.setClickable(true);
        }
    }

    /**
     * Moves the first ad entry found to the end of the list, or appends a new one when there is
     * none. For example, [A, ad, B] becomes [A, B, ad] and [A, B] becomes [A, B, new ad]. Errors
     * are logged and leave the list as it stands.
     */
    @SuppressWarnings("ConstantConditions")
    private void updateAddresses(ArrayList<Address> addressList) {
        try {
            if (addressList == null) {
                addressList = new ArrayList<>();
            }
            Address adAddress = null;

            for (int i = 0; i < addressList.size(); i++) {
                Address address = addressList.get(i);
                if (address.isAdView()) {
                    adAddress = address;
                    // The loop breaks right after removing, so the shifted indexes are never used.
                    addressList.remove(i);
                    break;
                }
            }

            if (adAddress != null) {
                addressList.add(adAddress);
            } else {
                adAddress = new Address(getString(R.string.txt_advertisement), true);
                addressList.add(adAddress);
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Keeps the home lock icon in step with changes reported by the drawer.
     */
    @Override
    public void onLockSettingsChanged(boolean isEnabled, String source) {
        if (isEnabled) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Runs on the io scheduler: when no famous cities are stored yet, the Famous_Cities asset text
     * is saved through AddressCache. The emitted value is ignored, and errors are only logged on
     * the main thread.
     */
    public void loadFamousCities() {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                List<FamousCity> cities = ApplicationModules.getInstants().getFamousCities(this);

                if (cities == null || cities.isEmpty()) {
                    AddressCache.saveFamousCities(this, WeatherUtils.readAssetText(this, "Famous_Cities"));
                }
                emitter.onNext(true);
            } catch (Exception ex) {
                ex.printStackTrace();
                emitter.onError(ex);
            }
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(s -> {
                }, throwable -> DebugLog.loge(throwable.getMessage()));
    }

    /**
     * Maps the selected page to an address index through the adapter; when that index is the last
     * entry, which is the ad entry, the first address is sent instead. The radar result comes back
     * with code 888.
     */
    public void openRadar() {
        if (UtilsLib.isNetworkConnect(getActivityContext())) {
            String addressRequest = addresses.get(pagerAdapter.getAddressPosition(viewPager.getCurrentItem())).getFormatted_address();
            if (pagerAdapter.getAddressPosition(viewPager.getCurrentItem()) == addresses.size() - 1) {
                addressRequest = addresses.get(0).getFormatted_address();
            }
            Intent i = new Intent(MainActivity.this, RadarActivity.class);
            i.putExtra("ADDRESS_NAME", addressRequest);
            startActivityForResult(i, 888);
        } else UtilsLib.showToast(getActivityContext(), getActivityContext().getString(R.string.network_not_found));

    }

    /**
     * ACTION_TIME_TICK arrives once a minute while registered, so the weather refresher runs every
     * minute from onCreate until onDestroy.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WeatherConstants.WeatherRefresherImpl.refresh();
        }
    };

}
