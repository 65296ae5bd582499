/*
 * Feeds Address search results to a ListView-style widget, one row per address showing its
 * formatted text. getView reuses recycled rows through a holder stored in the view's tag. Each
 * row's container forwards taps to the ItemClickListener with the row position.
 */
package com.mivino.accuweather.accurate.weather.forecast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.ItemClickListener;

import java.util.ArrayList;

public class SearchLocationAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Address> locations;
    private ItemClickListener clickListener;

    public SearchLocationAdapter(Context context, ArrayList<Address> locations, ItemClickListener clickListener) {
        this.context = context;
        this.locations = locations;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an address when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        SearchViewHolder holder = null;
        // A new row is inflated and its children are cached in a holder stored as the view's tag;
        // a recycled row gets its holder back from the tag and skips the lookups.
        if (view == null) {
            holder = new SearchViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_search_location, null);
            holder.addressText = (TextView) view.findViewById(R.id.tv_info_location_search);
            holder.container = (LinearLayout) view.findViewById(R.id.ll_item_search);
            view.setTag(holder);
        } else {
            holder = (SearchViewHolder) view.getTag();
        }
        Address address = locations.get(position);
        holder.addressText.setText(address.getFormatted_address());
        // The listener is replaced on every call, so a recycled row reports its current position
        // rather than the one it showed before.
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // clickListener is not null-checked, so it must be supplied.
                clickListener.onItemClick(view, position, false);
            }
        });
        return view;
    }

    public class SearchViewHolder {

        TextView addressText;
        LinearLayout container;
    }
}
