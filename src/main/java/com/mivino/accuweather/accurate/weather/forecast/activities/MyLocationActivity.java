/*
 * Lets the user manage saved places and pick one. The RecyclerView shows the stored places through
 * LocationListAdapter, whose delete callback makes reloadAddresses read storage again. The search
 * box fills a ListView first with local matches and then with the geocoding answer. Every exit
 * (back key, back button, a tapped place, an added result) goes through finishWithAddress.
 * addressListChanged and currentQuery are the shared state: the first tells the caller to reload
 * its places, and the second lets a late answer for an older query be ignored.
 */
package com.mivino.accuweather.accurate.weather.forecast.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.adapters.LocationListAdapter;
import com.mivino.accuweather.accurate.weather.forecast.adapters.SearchLocationAdapter;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.database.Preference;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.search.SearchAddress;
import com.mivino.accuweather.accurate.weather.forecast.models.search.SearchAddressEntity;
import com.mivino.accuweather.accurate.weather.forecast.request.NetworkClient;
import com.mivino.accuweather.accurate.weather.forecast.request.RequestType;
import com.mivino.accuweather.accurate.weather.forecast.request.UrlBuilder;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.ItemClickListener;
import com.utility.DebugLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

/**
 * The place manager, opened by MainActivity for request 110: the saved places (tap one to show it
 * on the home screen, delete one or several), the current-location switch, and search by name
 * (local matches first, then the geocoding proxy) whose results are added to the saved places.
 * It always returns RESULT_OK with an Intent, carrying "KEY_ADDRESS_LIST_BE_CHANGED" when the
 * saved list or the switch changed and "KEY_FORMATTED_ADDRESS" for the place to show.
 */
public class MyLocationActivity extends ActivityContext {

    /**
     * Passed with every geocoding request sent from search.
     */
    private static final String SEARCH_LOCATION_TAG = "SEARCH_LOCATION";

    private EditText searchText;
    private ListView searchList;
    private TextView selectText;
    private TextView deleteText;
    private SwitchCompat currentLocationSwitch;
    // The same list as Preference.getAddressList, so LocationListAdapter deletes by the same index.
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Rows of the search ListView; cleared at the start of each search, then filled by local
     * matches and by the network answer, in that order.
     */
    private ArrayList<Address> searchResults = new ArrayList<>();
    private LocationListAdapter locationAdapter;
    private SearchLocationAdapter searchAdapter;
    /**
     * The last non-blank query searched; both callbacks compare their own query with it. Empty
     * until the first search, so before then no answer can match.
     */
    private String currentQuery = "";
    /**
     * Raised by a delete, an added result or a flip of the switch, and never lowered while the
     * activity lives.
     */
    private boolean addressListChanged = false;
    /**
     * Mirrors the adapter's mode, so the Select label can flip it.
     */
    private boolean selectionMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        searchText = (EditText) findViewById(R.id.edt_search_location);
        searchList = (ListView) findViewById(R.id.lv_search_location);
        selectText = (TextView) findViewById(R.id.tv_select_my_location);
        deleteText = (TextView) findViewById(R.id.tv_delete_my_location);
        currentLocationSwitch = (SwitchCompat) findViewById(R.id.sw_current_location);

        // Copied into the activity's own list so the adapter keeps one reference; reloadAddresses
        // refills this same object in place.
        addresses.addAll(Preference.getAddressList(this));
        locationAdapter = new LocationListAdapter(this, addresses, false, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean value) {
                // Tapping a saved place closes the screen and asks the caller to show that place.
                finishWithAddress(addresses.get(position).getFormatted_address());
            }
        }, new LocationListAdapter.DataChangeListener() {
            @Override
            public void onDataChanged() {
                reloadAddresses();
            }
        });
        RecyclerView locationList = (RecyclerView) findViewById(R.id.rv_my_location);
        locationList.setLayoutManager(new LinearLayoutManager(this));
        locationList.setAdapter(locationAdapter);

        searchAdapter = new SearchLocationAdapter(this, searchResults, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean value) {
                // Any search row, local or from the network, is saved and opened at once.
                addAddress(searchResults.get(position));
            }
        });
        searchList.setAdapter(searchAdapter);

        // A key that was never saved reads as false, so the switch starts off unless a value
        // exists (SettingActivity saves true at first setup).
        currentLocationSwitch.setChecked(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this));
        currentLocationSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            // Saved at once rather than on exit, and flagged so the caller reloads its places.
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", isChecked, this);
            addressListChanged = true;
        });

        // Any editor action, not only the search key, runs the search; returning true consumes it.
        searchText.setOnEditorActionListener((view, actionId, event) -> {
            search(searchText.getText().toString());
            return true;
        });
        findViewById(R.id.iv_search_location).setOnClickListener(view -> search(searchText.getText().toString()));
        findViewById(R.id.btn_back_my_location).setOnClickListener(view -> onBackAction());
        // The same label turns selection mode on and off.
        selectText.setOnClickListener(view -> setSelectionMode(!selectionMode));
        deleteText.setOnClickListener(view -> {
            if (locationAdapter.isSelectionEmpty()) {
                Toast.makeText(this, R.string.msg_select_location_to_delete, Toast.LENGTH_SHORT).show();
            } else {
                // In selection mode the dialog deletes the whole selection; the position is unused.
                locationAdapter.showDeleteDialog(0);
            }
        });
    }

    @Override
    public void onBackAction() {
        // Back still reports whether the list or the switch changed, only with no place to show.
        finishWithAddress(null);
    }

    /**
     * Example: after deleting one place and pressing back, the Intent holds
     * KEY_ADDRESS_LIST_BE_CHANGED=true and no KEY_FORMATTED_ADDRESS; tapping a place with nothing
     * changed gives only KEY_FORMATTED_ADDRESS.
     */
    private void finishWithAddress(String formattedAddress) {
        Intent data = new Intent();
        if (addressListChanged) data.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        if (formattedAddress != null) data.putExtra("KEY_FORMATTED_ADDRESS", formattedAddress);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Keeps the adapter, the label text and the Delete button in step; Delete is visible only
     * while selecting.
     */
    private void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        locationAdapter.setSelectionMode(selectionMode);
        selectText.setText(selectionMode ? R.string.lbl_done : R.string.lbl_select);
        deleteText.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
    }

    /**
     * After a delete the stored list is the truth: the adapter's rows are read back from it.
     */
    private void reloadAddresses() {
        // A delete leaves selection mode; outside that mode the adapter is only told that its rows
        // changed.
        addressListChanged = true;
        addresses.clear();
        addresses.addAll(Preference.getAddressList(this));
        if (selectionMode) setSelectionMode(false);
        else locationAdapter.notifyDataSetChanged();
    }

    /**
     * The chosen result joins the saved places and the home screen opens on its page.
     */
    private void addAddress(Address address) {
        // Written to storage before finishing, so the caller finds the new place when it sees the
        // change flag.
        Preference.addAddressInDB(this, address);
        addressListChanged = true;
        finishWithAddress(address.getFormatted_address());
    }

    /**
     * Shows the local matches (history, famous cities, local cities), then asks the geocoding
     * proxy and adds its answers below them. A blank query does nothing.
     */
    private void search(String text) {
        // Trimming first means "  " counts as blank and " Paris " searches for "Paris".
        if (text.trim().isEmpty()) return;
        final String query = text.trim();
        currentQuery = query;
        // Hides the keyboard so the results list is not covered.
        WeatherUtils.setKeyboardVisible(this, false);
        // Old rows go before the new local lookup answers.
        searchResults.clear();
        searchAdapter.notifyDataSetChanged();
        searchList.setVisibility(View.VISIBLE);
        // The network request is sent only from inside the local callback, so network rows always
        // come after the local ones.
        ApplicationModules.getInstants().searchLocal(this, query, (localQuery, localAddresses) -> {
            // An answer to an older query is dropped.
            if (!localQuery.equals(currentQuery)) return;
            searchResults.addAll(localAddresses);
            searchAdapter.notifyDataSetChanged();
            // localQuery goes along as the request key, so onSuccess can compare the answer's key
            // with currentQuery.
            new NetworkClient().sendRequestWithTag(UrlBuilder.buildGeocodeAddressUrl(localQuery), SEARCH_LOCATION_TAG,
                    true, this, RequestType.LOCATION_REQUEST, localQuery);
        });
    }

    /**
     * The proxy answers in the Google geocoding shape, whose "results" entries read straight into
     * Address (formatted_address, geometry.location). The answers are kept as search history.
     */
    @Override
    public void onSuccess(RequestType type, String data, String key) {
        // Example: searching "Rome" and then "Paris" makes a late "Rome" answer return here with
        // nothing added.
        if (type != RequestType.LOCATION_REQUEST || !currentQuery.equals(key)) return;
        try {
            // Only the results array reaches Gson. A missing array or bad JSON throws, is logged,
            // and the local rows stay.
            String results = new JSONObject(data).getJSONArray("results").toString();
            List<Address> found = new Gson().fromJson(results, new TypeToken<List<Address>>() {
            }.getType());
            searchResults.addAll(found);
            searchAdapter.notifyDataSetChanged();
            // Reached only when parsing succeeded; an empty result still saves an entry with no
            // places.
            saveAddressSearched(key, found);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // Checked after the catch, so a failed parse with no local matches also shows the message.
        if (searchResults.isEmpty()) {
            Toast.makeText(this, R.string.msg_no_location_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(RequestType type, int errorCode, String message) {
        // The base class still logs the error before the toast.
        super.onError(type, errorCode, message);
        if (type == RequestType.LOCATION_REQUEST) {
            Toast.makeText(this, R.string.msg_search_location_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flattens each Address to its name and coordinates. The write runs on an io thread and only
     * errors are reported.
     */
    private void saveAddressSearched(String query, List<Address> found) {
        SearchAddress searchAddress = new SearchAddress();
        searchAddress.key = query;
        searchAddress.results = new ArrayList<>();
        for (Address address : found) {
            SearchAddressEntity entity = new SearchAddressEntity();
            entity.address_name = address.getFormatted_address();
            // Reads geometry.location of every result; a result without it throws here, inside
            // onSuccess's try, and nothing is saved.
            entity.latitude = address.getGeometry().getLocation().getLat();
            entity.longitude = address.getGeometry().getLocation().getLng();
            searchAddress.results.add(entity);
        }
        // subscribeOn moves the write off the main thread; the success handler is empty, so
        // nothing on screen changes afterwards.
        ApplicationModules.getInstants().saveAddressSearched(this, searchAddress).subscribeOn(Schedulers.io())
                .subscribe(result -> {
                }, error -> DebugLog.loge(error));
    }
}
