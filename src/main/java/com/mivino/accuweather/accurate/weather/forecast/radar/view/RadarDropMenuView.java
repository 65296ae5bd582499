/*
 * Builds the radar type drop-down: it inflates its layout, loads the available radar types and the
 * saved selection, then sets up a two-column grid backed by RadarTypeAdapter. It is also the
 * adapter's listener, so a tap returns to onRadarTypeSelected. That method checks the network,
 * saves the choice to preferences, moves the highlight and forwards the type to the outer
 * RadarTypeListener.
 */
package com.mivino.accuweather.accurate.weather.forecast.radar.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.radar.RadarType;
import com.mivino.accuweather.accurate.weather.forecast.radar.RadarTypeListener;
import com.mivino.accuweather.accurate.weather.forecast.radar.adapter.RadarTypeAdapter;
import com.mivino.accuweather.accurate.weather.forecast.radar.map.RadarMapHelper;
import com.mivino.accuweather.accurate.weather.forecast.view.BaseFrameLayout;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class RadarDropMenuView extends BaseFrameLayout implements RadarTypeSelectListener {

  private RadarTypeAdapter adapter;
  /**
   * The adapter shares this list by reference, so it is refilled in place and never replaced.
   */
  private List<RadarType>  radarTypes = new ArrayList<>();
  private String           selectedType = "";
  private RecyclerView     recyclerView;
  private View             rootView;
  private RadarTypeListener radarTypeListener;
  private Context           context;

  public RadarDropMenuView(Context context, RadarTypeListener radarTypeListener) {
    super(context);
    this.radarTypeListener = radarTypeListener;
    this.context = context;
    initView();
  }

  public void initView() {
    rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
    addView(rootView);
    // Must run before setup, because the adapter is built with the selected type loaded here.
    loadRadarTypes();
    setup();
  }

  private void loadRadarTypes() {
    radarTypes.clear();
    radarTypes.addAll(RadarMapHelper.getRadarTypes(context));

    selectedType = PreferenceHelper.getRadarType(context);
    // With no saved choice, the first type becomes the default and is saved, so the helper must
    // return at least one type.
    if (selectedType.isEmpty()) {
      selectedType = radarTypes.get(0).type;
      PreferenceHelper.setRadarType(context, selectedType);
    }
  }

  @Override
  protected void setup() {
    adapter = new RadarTypeAdapter(context, radarTypes, this, selectedType);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_drop_menu);
    // Lays the types out two per row.
    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
    recyclerView.setLayoutManager(gridLayoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onRadarTypeSelected(RadarType radarType) {
    // When offline, the tap only shows a toast, and the saved type, the highlight and the outer
    // listener are left unchanged.
    if(!UtilsLib.isNetworkConnect(context)){
      UtilsLib.showToast(context, context.getString(R.string.network_not_found));
      return;
    }
    selectedType = radarType.type;
    PreferenceHelper.setRadarType(context, selectedType);
    adapter.setSelectedType(selectedType);
    radarTypeListener.onRadarTypeSelected(radarType);
  }
}
