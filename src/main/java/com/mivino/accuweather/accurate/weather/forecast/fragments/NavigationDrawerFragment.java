/*
 * Runs the app's navigation drawer: its menu rows, its settings toggles and the drawer open/close
 * wiring. onCreate registers an unlock broadcast receiver and an EventBus subscriber, and
 * onDestroy removes both. onCreateView inflates the layout, and initViews loads each toggle from
 * preferences or a stored Settings object and attaches listeners that save changes and refresh
 * notifications, widgets or the lock-screen service. onResume and the receiver copy stored values
 * back into the toggles, and the shared ignoreToggleChanges flag lets the lock toggle be set in
 * code without running its dialog or permission logic. The host must be a MainActivity that
 * implements NavigationDrawerCallbacks, and it must call setUp before rows that use the drawer
 * layout are clicked.
 */
package com.mivino.accuweather.accurate.weather.forecast.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mivino.accuweather.accurate.weather.forecast.FeatureFlags;
import com.mivino.accuweather.accurate.weather.forecast.MainActivity;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.custom.UnitSettingsDialog;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Event;
import com.mivino.accuweather.accurate.weather.forecast.models.Settings;
import com.mivino.accuweather.accurate.weather.forecast.news.NewsSetup;
import com.mivino.accuweather.accurate.weather.forecast.service.ServiceLockScreen;
import com.mivino.accuweather.accurate.weather.forecast.utils.FeatureChecker;
import com.mivino.accuweather.accurate.weather.forecast.utils.IntentHelper;
import com.mivino.accuweather.accurate.weather.forecast.utils.LocationSettingsChecker;
import com.mivino.accuweather.accurate.weather.forecast.utils.NotificationHelper;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.weather.WeatherConstants;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.LockSettingsListener;
import com.mivino.accuweather.accurate.weather.forecast.widget_guide.AppWidgetsGuideActivity;
import com.google.gson.reflect.TypeToken;
import com.tohsoft.lib.EmailHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.Type;

/**
 * Implements LockSettingsListener so the host activity can push lock-screen state back into this
 * drawer's toggle through onLockSettingsChanged.
 */
public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener, LockSettingsListener {

    /**
     * Static, and assigned only in setUp; closeDrawer checks it for null, but the location row's
     * click uses it directly.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    private NavigationDrawerCallbacks callbacks;
    /**
     * Created in setUp; onOptionsItemSelected calls it without a check, so setUp has to run before
     * any options item is handled.
     */
    private static ActionBarDrawerToggle drawerToggle;


    /**
     * Loaded from default shared preferences in onCreate; the first drawer open sets it to true
     * and saves it, and later opens skip the write.
     */
    private boolean drawerLearned;
    /**
     * Defaults to 1, the index that the home row passes to selectItem; the location row passes 0.
     */
    private int selectedPosition = 1;

    //Views
    private ToggleButton temperatureToggle, timeFormatToggle, lockScreenToggle, notificationToggle, ongoingNotificationToggle, hideBgToggle, weatherNewsToggle;
    private View rootView, fullVersionView;
    /**
     * Only the lock-screen listener reads this flag. When it is true, the listener clears it and
     * returns, so exactly one change made in code passes without a dialog or permission request.
     */
    private boolean ignoreToggleChanges = false;

    private MainActivity hostActivity;
    /**
     * Called directly when the user turns the lock screen on or confirms turning it off, so it
     * must be set through setLockListener first.
     */
    private LockSettingsListener lockListener;
    private FeatureChecker featureChecker;
    /**
     * Holds the source string passed to the last onLockSettingsChanged call.
     */
    private String lockSource;

    public void setLockListener(LockSettingsListener listener) {
        this.lockListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stops the lock toggle's listener from treating the values restored below as user taps.
        // The notification toggles do not check this flag, so a changed value here runs their
        // start or cancel logic.
        ignoreToggleChanges = true;

        notificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper
                .getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper
                .getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        // If this sets the toggle to checked, its listener sees that news is already enabled and
        // does nothing.
        weatherNewsToggle.setChecked(NewsSetup.isWeatherNewsEnabled(getContext()));
        hideBgToggle.setChecked(PreferenceHelper
                .getBooleanSPR("KEY_HIDE_BG_IMAGE", getActivity()));

        // Also cleared here when the lock toggle's value did not change, because in that case its
        // listener never ran to consume the flag.
        ignoreToggleChanges = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureChecker = new FeatureChecker(getContext());
        // Uses the default shared preferences, not PreferenceHelper, so this key lives apart from
        // the settings keys.
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            // Reads the value written in onSaveInstanceState. The field default of 1 is kept on a
            // fresh start.
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        // Throws ClassCastException unless the host is a MainActivity. The receiver registered
        // here must stay paired with the unregister call in onDestroy().
        hostActivity = (MainActivity) getActivity();
        // On this action the receiver copies the stored lock-screen and notification values back
        // into their toggles.
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.mivino.accuweather.accurate.weather.forecast.unlock"));

        setHasOptionsMenu(true);
        // Enables onMessageEvent. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Undoes the two registrations from onCreate, in the same order.
        hostActivity.unregisterReceiver(unlockReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so the toggle can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Events can arrive after registration in onCreate() but before the views exist, so the toggle
        // may still be null.
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED && weatherNewsToggle != null) {
            weatherNewsToggle.setChecked(NewsSetup.isWeatherNewsEnabled(getContext()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate() so the selection survives recreation.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching, because the container adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);

        // Must run before onResume, which uses the toggles that initViews looks up.
        initViews();
        // Registers this fragment with the host so that lock changes made elsewhere reach
        // onLockSettingsChanged.
        hostActivity.setLockListener(this);
        return rootView;
    }

    //INITIALIZED VIEWS
    public void initViews() {
        TextView version = (TextView) rootView.findViewById(R.id.tv_version);
        // Any failure while reading the package info is swallowed, and the label keeps its layout
        // text.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version.setText(getResources().getString(R.string.app_version) + " " + pInfo.versionName);
        } catch (Exception e) {

        }
        LinearLayout navigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout home = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout share = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout rate = (LinearLayout) rootView.findViewById(R.id.llRate);
        LinearLayout feedback = (LinearLayout) rootView.findViewById(R.id.llfeedback);
        LinearLayout ll_report_problem = (LinearLayout) rootView.findViewById(R.id.ll_report_problem);
        LinearLayout moreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout location = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout getFullVersion = (LinearLayout) rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout weatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llWidgets = (LinearLayout) rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llUnitSettings = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);

        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);
        temperatureToggle = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        timeFormatToggle = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        notificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        weatherNewsToggle = (ToggleButton) rootView.findViewById(R.id.tg_daily_weather_news);
        hideBgToggle = (ToggleButton) rootView.findViewById(R.id.tg_hide_bg);
        // The radar row is hidden below API 19, but it keeps its click listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            weatherRadar.setVisibility(View.GONE);
        }

        location.setOnClickListener(this);
        navigation.setOnClickListener(this);
        home.setOnClickListener(this);
        share.setOnClickListener(this);
        feedback.setOnClickListener(this);
        ll_report_problem.setOnClickListener(this);
        rate.setOnClickListener(this);
        moreApp.setOnClickListener(this);
        getFullVersion.setOnClickListener(this);
        weatherRadar.setOnClickListener(this);
        llWidgets.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);

        // The anonymous TypeToken subclass captures the Settings type so the stored JSON can be
        // read back as a Settings object.
        Type type = new TypeToken<Settings>() {
        }.getType();
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", type, getContext());
        // Falls back to a default Settings when nothing is stored under the key.
        if (settings == null) {
            settings = new Settings();
        }
        // Boolean.parseBoolean returns true only for "true" in any case, so a missing or null
        // value gives false and the else branch reads from the Settings object.
        boolean isRemember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));
        // When system notifications are off, the daily toggle stops taking taps and the ongoing
        // toggle is unchecked. Its listener then only shows a toast, because the same check fails
        // again.
        if (featureChecker.isNotificationEnabled()) {
            notificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            notificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

        // đã remember
        if (isRemember) {
            // These reads mix storage types: time format, temperature and ongoing are parsed from
            // strings, while notification and lock screen are read as booleans.
            timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper
                    .getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper
                    .getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            notificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION", getActivity()));
            ongoingNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper
                    .getStringKey("KEY_NOTIFICATION_ONGOING", getActivity())));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));

        } else {
            // load từ file
            timeFormatToggle.setChecked(settings.isTimeFormat12);
            temperatureToggle.setChecked(settings.isTemperatureF);
            notificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }
        // isRemember is captured when initViews runs, so these writes happen only if that flag was
        // true at that moment. When the unit changes, the ongoing notification is redrawn only if
        // it is shown, then widgets and registered activities are told.
        temperatureToggle.setOnCheckedChangeListener((button, isChecked) -> {
            if (isRemember) {
                if (isChecked) {
                    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                } else {
                    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());
                }
                if (ongoingNotificationToggle.isChecked()) {
                    NotificationHelper.showOngoingNotification(getContext());
                }
                WeatherUtils.refreshWidgetViews(getContext());
                WeatherConstants.ActivityLifecycleRegistrar.notifyTemperatureChanged();
            }
        });

        // Same pattern as the temperature toggle, except that widgets are refreshed before the
        // ongoing notification.
        timeFormatToggle.setOnCheckedChangeListener((button, isChecked) -> {
            if (isRemember) {
                if (isChecked) {
                    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                } else {
                    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());
                }
                WeatherUtils.refreshWidgetViews(getContext());
                WeatherConstants.WidgetRefresher.notifyTimeFormatChanged();
                if (ongoingNotificationToggle.isChecked()) {
                    NotificationHelper.showOngoingNotification(getContext());
                }
            }
        });

        // Three paths: a pending ignore flag is consumed; unchecking opens a confirmation before
        // anything is stored; checking needs overlay permission first.
        lockScreenToggle.setOnCheckedChangeListener((button, isChecked) -> {
            if (ignoreToggleChanges) {
                ignoreToggleChanges = false;
            } else if (!isChecked) {
                confirmLockScreenOff();
            } else {
                if (WeatherUtils.canDrawOverlays(getActivity())) {
                    // With overlay permission, the order is: store true, tell the listener, then
                    // start the service and ask for location.
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                    lockListener.onLockSettingsChanged(true, "LOCK_SETTINGS");
                    startLockScreen();
                } else {
                    // Without overlay permission nothing is stored. The flag is set so that the
                    // next change made in code, such as the restore in onResume, does not re-enter
                    // this listener.
                    ignoreToggleChanges = true;
                    WeatherUtils.requestOverlayPermission(getActivity());
                }
            }
        });

        notificationToggle.setOnCheckedChangeListener((button, isChecked) -> {
            // When system notifications are off, only a toast is shown and the stored value stays
            // as it was.
            if (featureChecker.isNotificationEnabled()) {
                if (isChecked) {
                    NotificationHelper.startDailyNotification(getContext());
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", getActivity());
                } else {
                    NotificationHelper.cancelDailyNotification(getContext());
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", getActivity());
                }
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });


        ongoingNotificationToggle.setOnCheckedChangeListener((button, isChecked) -> {
            if (featureChecker.isNotificationEnabled()) {
                if (isChecked) {
                    NotificationHelper.showOngoingNotification(getContext());
                    // Stored as a boolean, while the daily notification above is stored as the
                    // string "true" or "false".
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                } else {
                    NotificationHelper.cancelOngoingNotification(getContext());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                }
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });

        hideBgToggle.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                PreferenceHelper.saveBooleanSPR("KEY_HIDE_BG_IMAGE", true, getActivity());
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_HIDE_BG_IMAGE", false, getActivity());
            }
            // Each change of this toggle, either way, saves the value and then notifies
            // WidgetSync.
            WeatherConstants.WidgetSync.notifyBackgroundChanged();
        });

        // Turning on enables news and asks MainActivity for permission, so the host must be a
        // MainActivity. Turning off goes straight through only when the host has set
        // openSettingsRequested; otherwise it asks for confirmation.
        weatherNewsToggle.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                // need enable weather news
                if (!NewsSetup.isWeatherNewsEnabled(getContext())) {
                    NewsSetup.setWeatherNewsEnabled(getContext(), true);

                    ((MainActivity) getContext()).showNewsPermissionDialog(false);
                }
            } else {
                // need disable weather news
                if (NewsSetup.isWeatherNewsEnabled(getContext())) {
                    if (((MainActivity) getContext()).openSettingsRequested) {
                        NewsSetup.setWeatherNewsEnabled(getContext(), false);
                        // Setting the same value again does not fire the listener, because
                        // CompoundButton calls it only when the state changes.
                        weatherNewsToggle.setChecked(false);
                        ((MainActivity) getContext()).openSettingsRequested = false;
                    } else {
                        showTurnOffWeatherNewsDialog();
                    }
                }
            }
        });
        // Runs last, after fullVersionView has been looked up above.
        hideFullVersionIfPurchased();
    }

    /**
     * Checks the toggle again first so it stays on until the user chooses. That fires the listener
     * with true, but news is still enabled, so nothing happens. Choosing "turn off" disables news
     * and then unchecks; the listener now sees news disabled and does nothing. Choosing "keep"
     * leaves everything on.
     */
    public void showTurnOffWeatherNewsDialog() {
        weatherNewsToggle.setChecked(true);
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((dialog, which) -> {
                    NewsSetup.setWeatherNewsEnabled(getContext(), false);
                    weatherNewsToggle.setChecked(false);
                })
                .positiveText(R.string.txt_keep)
                .build()
                .show();
    }

    /**
     * Reads a static flag, so it takes effect only when called again after that flag changes.
     */
    public void hideFullVersionIfPurchased() {
        if (FeatureFlags.isFullVersion) {
            fullVersionView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a toast, starts ServiceLockScreen, and, if location services are off, asks
     * LocationSettingsChecker to request them.
     */
    private void startLockScreen() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent i = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(i);
        if (!LocationSettingsChecker.getInstance().isLocationEnabled(getContext())) {
            LocationSettingsChecker.getInstance().requestEnable(getContext());
        }
    }

    /**
     * Not cancelable, so one of the two buttons must be chosen. "Turn off" stops the service,
     * stores false and tells the listener. "Keep" sets the ignore flag before checking the toggle
     * again, so the listener consumes the flag instead of reopening this dialog.
     */
    private void confirmLockScreenOff() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage(R.string.txt_off_lock_screen);
        alertDialog.setPositiveButton(getContext().getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent i = new Intent(getActivity(), ServiceLockScreen.class);
                getActivity().stopService(i);
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                lockListener.onLockSettingsChanged(false, "LOCK_SETTINGS");
            }
        });
        alertDialog.setNegativeButton(getContext().getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ignoreToggleChanges = true;
                lockScreenToggle.setChecked(true);
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Builds the transaction at once, removing any fragment tagged "dialog" and adding a
     * back-stack entry. show() commits that transaction only when the Runnable runs on this
     * thread's looper 500 ms later.
     */
    private void showUnitSettingsDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UnitSettingsDialog newFragment = UnitSettingsDialog.newInstance();
                newFragment.show(ft, "dialog");
            }
        }, 500);

    }

    /**
     * Does nothing until setUp has stored the drawer layout.
     */
    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * Only the lock toggle update is wrapped in the ignore flag. The notification toggle's
     * listener can still run, and it starts or cancels the daily notification if the value
     * changes.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ignoreToggleChanges = true;
            // Reads the lock value as a string, while the other code in this file reads and writes
            // it as a boolean.
            lockScreenToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", getActivity())));
            ignoreToggleChanges = false;
            notificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
        }
    };

    @Override
    public void onClick(View v) {
        // Nearly every row closes the drawer before acting, so the drawer is gone when the next
        // screen, dialog or external app appears.
        switch (v.getId()) {
            case R.id.llLocation:
                closeDrawer();
                // Locks the drawer closed after the location row is chosen. It uses the static
                // layout directly, so setUp must have run.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;

            case R.id.llHome:
                // selectItem with true already closes the drawer when the layout is set, so the
                // closeDrawer call after it repeats that step.
                selectItem(1, true);
                closeDrawer();
                break;

            case R.id.llShare:
                closeDrawer();
                IntentHelper.shareApp(getActivity());
                break;

            case R.id.llWeatherRadar:
                closeDrawer();
                // Radar opens only when the context is a MainActivity; with any other host,
                // nothing happens after the drawer closes.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;

            case R.id.llMoreApp:
                closeDrawer();
                IntentHelper.openMoreApps(getContext());
                break;

            case R.id.llRate:
                closeDrawer();
                IntentHelper.rateApp(getContext());
                break;

            case R.id.ll_report_problem: {
                closeDrawer();
                // The subject is the resource text, a space, weatherTag and a fixed suffix; the
                // body comes from a hint string.
                String subject = getString(R.string.report_incorrect_st) + " " + WeatherConstants.weatherTag + "43";
                String body = getString(R.string.report_hint_str);
                EmailHelper.sendEmail(getContext(), WeatherConstants.supportEmail, subject, body);
                break;
            }

            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;

            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;

            case R.id.ll_get_full_version:
                closeDrawer();
                IntentHelper.openFullVersion(getContext());
                break;

            case R.id.llfeedback: {
                closeDrawer();
                String subject = getString(R.string.feedback_mail_sub_str) + " " + WeatherConstants.weatherTag + "43";
                String body = getString(R.string.feedback_hint_str);
                EmailHelper.sendEmail(getContext(), WeatherConstants.supportEmail, subject, body);
                break;
            }

        }

    }

    /**
     * Stores the drawer view and layout in static fields and builds the toggle. Its open and close
     * callbacks rebuild the options menu only while the fragment is attached, and the first open
     * also saves the learned flag.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;


        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer can close after the fragment is removed, when getActivity() may be
                // null.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                            .putBoolean("navigation_drawer_learned", true).apply();
                }
                getActivity().supportInvalidateOptionsMenu();
            }

        };
        drawerLayout.addDrawerListener(drawerToggle);

        // Posted to the layout's queue so the sync runs after the current pass. Disabling the
        // indicator keeps the toggle from drawing its own icon in the toolbar.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrows with a clearer message when the host activity does not implement the
            // callbacks interface.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a selectItem call after detach stores the position without calling the
        // old activity.
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the item first; if it does not, the item goes to the default
        // handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Stores the position, which onSaveInstanceState saves. The drawer is closed only when
     * shouldCallOnItemSelected is true and setUp has run.
     */
    public void selectItem(int position, boolean shouldCallOnItemSelected) {
        selectedPosition = position;
        if (drawerLayout != null && shouldCallOnItemSelected) {
            drawerLayout.closeDrawer(drawerView);
        }
        // callbacks is null after onDetach(), so selections made then only store the position.
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }


    @Override
    public void onLockSettingsChanged(boolean isLocked, String settingSource) {
        ignoreToggleChanges = true;
        lockScreenToggle.setChecked(isLocked);
        // Also cleared when the toggle already matched isLocked, because in that case the listener
        // did not run to consume the flag.
        ignoreToggleChanges = false;
        this.lockSource = settingSource;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onTemperatureSettingChanged() {
        super.onTemperatureSettingChanged();
        temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
    }

    @Override
    public void onTimeFormatSettingChanged() {
        super.onTimeFormatSettingChanged();
        timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
