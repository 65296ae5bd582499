/*
 * Shows saved addresses as rows in two modes. Normal mode shows a delete button and forwards row
 * taps. Selection mode hides the button, toggles rows in a list of selected formatted-address
 * strings and highlights them. Deletion goes through a confirmation dialog. It then removes either
 * one row from the list and from Preference storage by index, or every selected address from
 * storage by string. After each deletion the DataChangeListener is told, and callers share the
 * selection list through its getter and setter.
 */
package com.mivino.accuweather.accurate.weather.forecast.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.database.Preference;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.LocationViewHolder> {

    private Context context;
    private ArrayList<Address> addresses = new ArrayList<>();
    private boolean selectionMode = false;
    private List<String> selectedAddresses = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private DataChangeListener dataChangeListener;

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LocationViewHolder holder, final int position) {
        // Resets the background to transparent first because holders are reused; without it, a row
        // highlighted for a selected address would stay blue when rebound to another address.
        holder.container.setBackgroundColor(Color.parseColor("#00000000"));
        if (selectionMode) {
            holder.deleteButton.setVisibility(View.GONE);
            // Selection is matched by formatted address text, so two rows with the same text
            // highlight and toggle together.
            if (selectedAddresses.contains(addresses.get(position).getFormatted_address())) {
                holder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        holder.addressText.setText(addresses.get(position).getFormatted_address());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog receives the bound position, but in selection mode its confirm action
                // ignores it and deletes the selection instead.
                showDeleteDialog(position);
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    toggleSelection(addresses.get(position).getFormatted_address());
                } else {
                    // itemClickListener is called without a null check, so it must be supplied
                    // whenever rows can be tapped outside selection mode.
                    itemClickListener.onItemClick(v, position, false);
                }
            }
        });
    }

    public LocationListAdapter(Context context, ArrayList<Address> addresses, boolean selectionMode, ItemClickListener itemClickListener, DataChangeListener dataChangeListener) {
        this.context = context;
        this.addresses = addresses;
        this.selectionMode = selectionMode;
        this.itemClickListener = itemClickListener;
        this.dataChangeListener = dataChangeListener;
    }

    /**
     * Returns the live list, so callers see the adapter's selection and can change it directly.
     */
    public List<String> getSelectedAddresses() {
        return selectedAddresses;
    }

    /**
     * Replaces the list reference; later toggles and clears act on the caller's list.
     */
    public void setSelectedAddresses(List<String> selectedAddresses) {
        this.selectedAddresses = selectedAddresses;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Switching modes in either direction clears the selection and rebinds all rows, so
        // highlights and delete buttons update together.
        selectedAddresses.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty() {
        return selectedAddresses.isEmpty();
    }

    private void toggleSelection(String address) {
        if (selectedAddresses.contains(address)) {
            selectedAddresses.remove(address);
        } else {
            selectedAddresses.add(address);
        }
        // Rebinds every row, which also refreshes any other row that shows the same address text.
        notifyDataSetChanged();
    }

    public void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The mode is read when the button is pressed, not when the dialog was opened.
                if (selectionMode) {
                    deleteSelectedAddresses();
                } else {
                    deleteAddress(position);
                }
            }
        });
        // Cancel makes no change; the dialog simply closes.
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void deleteSelectedAddresses() {
        // Each selected address is removed from storage by its string. The adapter's own addresses
        // list and rows are left as they are, and only onDataChanged signals the change.
        for (int i = 0; i < selectedAddresses.size(); i++) {
            Preference.removeAddressInDB(context, selectedAddresses.get(i));
        }
        selectedAddresses.clear();
        dataChangeListener.onDataChanged();
    }

    private void deleteAddress(int position) {
        try {
            // The list entry and the stored entry are removed by the same index, so the stored
            // order must match the list order.
            addresses.remove(position);
            Preference.removeDataBase(context, position);
            notifyItemRemoved(position);
            // Rebinds the rows from the removed position onward, so their click handlers capture
            // the shifted positions.
            notifyItemRangeChanged(position, addresses.size());
            dataChangeListener.onDataChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * The holder is static and keeps no adapter reference; its private fields are still readable
     * by the enclosing adapter.
     */
    public static class LocationViewHolder extends RecyclerView.ViewHolder {

        private TextView addressText;
        private ImageView deleteButton;
        private LinearLayout container;

        public LocationViewHolder(View view) {
            super(view);
            addressText = (TextView) view.findViewById(R.id.tvInfoLocation);
            deleteButton = (ImageView) view.findViewById(R.id.ivDelete);
            container = (LinearLayout) view.findViewById(R.id.ll_my_location);
        }
    }

    /**
     * Called after every confirmed deletion, in both modes.
     */
    public interface DataChangeListener {
        void onDataChanged();
    }
}
