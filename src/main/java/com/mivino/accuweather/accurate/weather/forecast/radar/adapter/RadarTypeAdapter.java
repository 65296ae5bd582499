/*
 * Shows radar map types as rows in a list and marks the row whose type matches the selected type
 * with the active icon, the active background and black text; every other row gets the plain icon,
 * the plain background and white text. A tap on a row only passes that row's RadarType to the
 * RadarTypeSelectListener. The highlight moves only when the caller then calls setSelectedType,
 * which rebinds every row.
 */
package com.mivino.accuweather.accurate.weather.forecast.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.models.radar.RadarType;
import com.mivino.accuweather.accurate.weather.forecast.radar.view.RadarTypeSelectListener;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.RadarTypeViewHolder> {
  private Context                      context;
  /**
   * The list is kept by reference as given, so changes the caller makes to it appear at the next
   * rebind.
   */
  private List<RadarType>              radarTypes;
  private RadarTypeSelectListener      listener;
  /**
   * Compared case-insensitively with each RadarType's type in onBindViewHolder.
   */
  private String                       selectedType;

  public RadarTypeAdapter(Context context, List<RadarType> radarTypes, RadarTypeSelectListener listener, String selectedType) {
    this.context = context;
    this.radarTypes = radarTypes;
    this.listener = listener;
    this.selectedType = selectedType;
  }

  public void setSelectedType(String type){
    selectedType = type;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return radarTypes.size();
  }

  @Override
  public RadarTypeAdapter.RadarTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
    View inflatedView = mInflater.inflate(R.layout.item_menu_drop, parent, false);
    return new RadarTypeViewHolder(inflatedView);
  }

  @Override
  public void onBindViewHolder(RadarTypeAdapter.RadarTypeViewHolder holder, final int position) {
    final RadarType radarType = radarTypes.get(position);
    holder.titleView.setText(radarType.title);
    // The match ignores case, so "Rain" and "rain" match, and a null selectedType matches no row.
    if (radarType.type.equalsIgnoreCase(selectedType)) {
      holder.iconView.setImageResource(radarType.iconActive);
      holder.containerView.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
      holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
    } else {
      holder.iconView.setImageResource(radarType.icon);
      holder.containerView.setBackgroundResource(R.drawable.bg_item_drop_radar);
      holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
    }
    // A new click listener is set on each bind because recycled holders move between positions.
    // Capturing radarType ties the click to the row now shown.
    holder.containerView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        listener.onRadarTypeSelected(radarType);
      }
    });
  }

  @Override
  public int getItemViewType(int position) {
    // Every row uses the same layout, so one view type is enough.
    return 0;
  }

  public class RadarTypeViewHolder extends RecyclerView.ViewHolder {
    TextView    titleView;
    ImageView   iconView;
    ViewGroup   containerView;

    public RadarTypeViewHolder(View itemView) {
      super(itemView);
      // The child views are looked up once per holder and reused on every rebind.
      titleView = (TextView) itemView.findViewById(R.id.tv_type_map_radar);
      iconView = (ImageView) itemView.findViewById(R.id.iv_type_map_radar);
      containerView = (ViewGroup) itemView.findViewById(R.id.view_type_radar_item);
    }
  }
}
