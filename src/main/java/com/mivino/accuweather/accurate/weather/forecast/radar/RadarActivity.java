/*
 * Shows a weather radar map for a saved address inside a WebView, with a title bar, a drop-down
 * menu of radar overlay types, a reload button and an optional banner ad. onCreate reads the
 * address name from the intent and hands it to a RadarPresenter. The presenter calls back through
 * the RadarView methods: showAddress fills the title and showRadarUrl loads the map. adjustLayout
 * writes the map size into static fields on RadarMapHelper and asks for a reload when the ad
 * height or navigation-bar height changes. A Handler-posted timeout stops loads that run past 90
 * seconds. Picking a radar type either runs JavaScript on the loaded page or starts a fresh load.
 */
package com.mivino.accuweather.accurate.weather.forecast.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivino.accuweather.accurate.weather.forecast.FeatureFlags;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.utils.DisplayUtils;
import com.mivino.accuweather.accurate.weather.forecast.utils.KeyboardUtils;
import com.mivino.accuweather.accurate.weather.forecast.utils.ViewUtils;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.AppSettings;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.radar.RadarType;
import com.mivino.accuweather.accurate.weather.forecast.radar.map.RadarMapHelper;
import com.mivino.accuweather.accurate.weather.forecast.radar.view.RadarDropMenuView;
import com.mivino.accuweather.accurate.weather.forecast.view.BaseActivity;
import com.mivino.accuweather.accurate.weather.forecast.weather.WeatherConstants;
import com.google.android.gms.ads.InterstitialAd;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class RadarActivity extends BaseActivity implements RadarView {

    @BindView(R.id.btn_back_radar)
    LinearLayout btnBackRadar;
    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    @BindView(R.id.btn_drop_menu_radar)
    LinearLayout btnDropMenuRadar;
    @BindView(R.id.view_title_radar)
    LinearLayout viewTitleRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.btn_radar_reload)
    ImageView btnRadarReload;
    @BindView(R.id.btn_radar_gift)
    ImageView btnRadarGift;

    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.rl_content_radar)
    RelativeLayout rlContentRadar;
    @BindView(R.id.ll_ads_radar)
    LinearLayout llAdsRadar;

    private Context context;
    /**
     * Whether the overlay-type menu is showing; toggleDropMenu flips it and onRadarTypeSelected
     * resets it to false.
     */
    private boolean menuOpen = false;
    private RadarPresenter presenter;
    private RadarDropMenuView radarMenu;
    private String addressName;
    private Handler handler;
    /**
     * onShowGift shows it only when it is non-null and has finished loading.
     */
    private InterstitialAd giftAd;
    /**
     * True while the keyboard listener has counted the navigation bar into the layout, so each
     * show or hide is applied once.
     */
    private boolean navVisible = false;
    /**
     * Set on the first showRadarUrl; after that a type change is applied through JavaScript
     * instead of a full reload.
     */
    private boolean urlLoaded = false;
    /**
     * Banner height in dp currently reserved under the map, either 0 or 50.
     */
    private int adOffset = 0;
    /**
     * Pixels subtracted for the navigation bar on tablets, 0 while the keyboard listener has not
     * reported one.
     */
    private int navHeight = 0;
    private int bottomOffset = 0;

    // Stops a page load that takes too long and hides the progress overlay
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted by startLoadTimeout and removed in onPageFinished and onDestroy, so it only
            // runs when a page has not finished 90 seconds after it started.
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);
        context = this;
        // Must run before the presenter is built, because the presenter keeps the address name
        // passed to its constructor.
        readIntentExtras();
        presenter = new RadarPresenter(context, addressName);
        presenter.attachView(this);
        // With adOffset and navHeight both still 0, this call only stores the map size and does
        // not reload; the size has to be in place before loadRadar builds the page.
        adjustLayout(0, 0);
        presenter.loadRadar();
        setupFullscreen();
        initBannerAd();
    }

    /**
     * addressName stays null when the intent has no extras or no "ADDRESS_NAME" key.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("ADDRESS_NAME"))
                addressName = getIntent().getStringExtra("ADDRESS_NAME");
        }
    }

    /**
     * Closing is always allowed, but opening needs a network connection; without one a toast is
     * shown and menuOpen stays false.
     */
    private void toggleDropMenu() {
        if (menuOpen || UtilsLib.isNetworkConnect(context)) {
            menuOpen = !menuOpen;
            if (menuOpen)
                showDropMenu();
            else
                hideDropMenu();
        } else {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        }
    }

    private void showDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);
        if (frDropMenuRadar != null) {
            // A new menu view is built on each open with this activity as its selection listener;
            // hideDropMenu removes all children, so reopening does not stack menus.
            radarMenu = new RadarDropMenuView(getActivityContext(), this);
            frDropMenuRadar.addView(radarMenu);
        }
    }

    private void hideDropMenu() {
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_back_radar)
    void onBack() {
        onBackPressed();
    }

    @OnClick(R.id.btn_radar_reload)
    void onReload() {
        // Rebuilds the page from the current preferences and coordinates through the presenter.
        presenter.loadRadarUrl();
    }

    @OnClick(R.id.btn_radar_gift)
    void onShowGift() {
        if (giftAd != null) {
            if (giftAd.isLoaded()) {
                giftAd.show();
            }
        }
    }

    @OnClick({R.id.iv_close_radar, R.id.iv_drop_menu})
    void onShowMenuRadarOverlayType() {
        toggleDropMenu();
    }

    @Override
    public void showAddress(Address address) {
        tvAddressRadar.setText(address.getFormatted_address());
        // The second title line shows the radar type stored in preferences, not necessarily the
        // one on the page.
        tvTypeRadar.setText(RadarMapHelper.getLayerTitle(context, PreferenceHelper.getRadarType(context)));
    }

    @Override
    public void showAppSettings(AppSettings settings) {
    }

    @Override
    public void showRadarUrl(String radarUrl) {
        urlLoaded = true;
        webViewRadar.getSettings().setJavaScriptEnabled(true);
        webViewRadar.setBackgroundColor(Color.TRANSPARENT);

        if (RadarMapHelper.useHtmlData) {
            webViewRadar.loadDataWithBaseURL("", radarUrl, "text/html", "UTF-8", null);
            webViewRadar.getSettings().setAppCacheEnabled(true);
        } else {
            webViewRadar.loadUrl(radarUrl);
            webViewRadar.getSettings().setBuiltInZoomControls(true);
            webViewRadar.getSettings().setSupportZoom(true);
            webViewRadar.getSettings().setAllowContentAccess(true);
        }
        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                try {
                    // Shows the load progress from 0 to 100 as a percentage; any error while
                    // updating the label is ignored.
                    tvProgress.setText(progress + "%");
                } catch (Exception e) {
                }
            }
        });
        webViewRadar.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLog.loge("url: " + url);
                // Each page start hides the map behind the progress overlay and rearms the
                // 90-second timeout.
                webViewRadar.setVisibility(View.GONE);
                rlProgress.setVisibility(View.VISIBLE);
                startLoadTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    rlProgress.setVisibility(View.GONE);
                    webViewRadar.setVisibility(View.VISIBLE);
                    if (handler == null) {
                        handler = new Handler();
                    }
                    // Cancels the pending timeout so a finished page is not stopped later.
                    handler.removeCallbacks(timeoutRunnable);
                } catch (Exception e) {
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    /**
     * Called by the drop menu; it closes the menu and updates the type label before switching the
     * map.
     */
    @Override
    public void onRadarTypeSelected(RadarType type) {
        menuOpen = false;
        tvTypeRadar.setText(type.title);
        hideDropMenu();
        if (urlLoaded) {
            // Switch the overlay on the loaded page through JavaScript instead of reloading it
            String units = RadarMapHelper.getUnitLabel(getActivityContext(), type.type);
            String overlayName = RadarMapHelper.getOverlayName(type.type);
            String script = RadarMapHelper.buildOverlayScript(overlayName, units);
            String loadUrl = "javascript:" + script;
            webViewRadar.loadUrl(loadUrl);
        } else {
            // Before any page has been shown, a full load is used, which builds the page from the
            // radar type stored in preferences.
            presenter.loadRadarUrl();
        }
    }

    private void startLoadTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        // Removing before posting keeps a single pending timeout: a page started at 0 s and
        // another at 10 s are stopped at 100 s, not at 90 s.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 90000L);
    }

    public void initBannerAd() {
        // The gift button stays hidden; only the banner is set up.
        btnRadarGift.setVisibility(View.GONE);
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(context)) {
            // The banner is kept in a static field on WeatherConstants, which onDestroy clears.
            WeatherConstants.radarBannerAd = ViewUtils.createBannerAd(getActivityContext(), new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // adjustLayout runs before adOffset is updated, so it still sees the old
                    // offset and reloads the map when the height changes. For example, with
                    // adOffset 0 a loaded ad calls adjustLayout(50, navHeight), 0 differs from 50,
                    // the map reloads, and then adOffset becomes 50.
                    adjustLayout(0, navHeight);
                    adOffset = 0;
                    if (WeatherConstants.radarBannerAd != null)
                        WeatherConstants.radarBannerAd.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adjustLayout(50, navHeight);
                    adOffset = 50;
                    if (WeatherConstants.radarBannerAd != null)
                        WeatherConstants.radarBannerAd.setVisibility(View.VISIBLE);
                }
            });
            ViewUtils.addAdView(llAdsRadar, WeatherConstants.radarBannerAd);
        }
    }

    private void setupFullscreen() {
        // Only tablets hide the navigation bar, and all but one manufacturer and model pair also
        // track the keyboard to resize the map.
        if (DisplayUtils.isTablet(getResources())) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            if (!(Build.MANUFACTURER.equalsIgnoreCase("LGE") && Build.MODEL.equalsIgnoreCase("Nexus 5"))) {
                KeyboardUtils.addKeyboardListener(this, new KeyboardUtils.KeyboardListener() {
                    @Override
                    public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
                        if (keyboardVisible && !navVisible) {
                            navVisible = true;
                            // The navigation bar is estimated as real height minus usable height
                            // minus 48 pixels. For example, 2560 - 2464 - 48 = 48 pixels. This
                            // local value shadows the field, which is written after adjustLayout
                            // so the comparison there triggers a reload.
                            int navHeight = DisplayUtils.getRealDisplayHeight(getActivityContext()) - DisplayUtils.getDisplayHeight(getActivityContext()) - 48;
                            adjustLayout(adOffset, navHeight);
                            DebugLog.loge("navHeight: " + navHeight);
                            RadarActivity.this.navHeight = navHeight;
                        } else if (!keyboardVisible && navVisible) {
                            navVisible = false;
                            // Hiding the keyboard gives the navigation-bar space back and keeps
                            // the current ad offset.
                            adjustLayout(adOffset, 0);
                            RadarActivity.this.navHeight = 0;
                        }
                    }
                });
            }
        }
    }

    // Sizes the map in dp: screen minus status bar, title bar, ad area and navigation bar
    private void adjustLayout(int adHeight, int navHeight) {
        int width, height;
        int displayWidth = DisplayUtils.getDisplayWidth(context);
        // 56 dp for the title bar plus the ad height is reserved. For example, adHeight 50
        // reserves 106 dp below the status bar.
        int displayContentHeight = DisplayUtils.getDisplayHeight(context) - DisplayUtils.getStatusBarHeight(context) - UtilsLib.convertDPtoPixel(context, 56 + adHeight);
        // Tablets start from the real display height, which includes the navigation bar, and
        // subtract navHeight (in pixels) instead.
        if (DisplayUtils.isTablet(getResources())) {
            int displayHeight = DisplayUtils.getRealDisplayHeight(context);
            height = displayHeight - DisplayUtils.getStatusBarHeight(context) - UtilsLib.convertDPtoPixel(context, 56 + adHeight) - navHeight;
        } else {
            height = displayContentHeight;
        }
        width = displayWidth;
        // The size is stored in dp on RadarMapHelper's static fields before any reload below, so
        // the rebuilt page uses the new size.
        RadarMapHelper.mapWidth = (int) UtilsLib.convertPixelsToDp(context, width);
        RadarMapHelper.mapHeight = (int) UtilsLib.convertPixelsToDp(context, height);

        // Callers update adOffset and this.navHeight only after this call, so a reload happens
        // only when the ad or navigation height really changed.
        if (adOffset != adHeight || this.navHeight != navHeight)
            presenter.loadRadarUrl();
    }

    @Override
    protected void onDestroy() {
        try {
            webViewRadar.stopLoading();
            presenter.detachView();
            WeatherConstants.radarBannerAd = null;
            webViewRadar.destroy();
            // handler is null when no page was started, and then no timeout is pending.
            handler.removeCallbacks(timeoutRunnable);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }
}
