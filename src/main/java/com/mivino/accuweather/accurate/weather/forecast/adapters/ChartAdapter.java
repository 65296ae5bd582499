/*
 * Shows one bar per BarChartItem in a RecyclerView, each row giving the item's min and max
 * temperatures and a bar whose height scales progress against progressMax over a fixed 165dp. Rows
 * are inflated by createHolder and filled by bindHolder, which the RecyclerView callbacks delegate
 * to.
 */
package com.mivino.accuweather.accurate.weather.forecast.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.models.BarChartItem;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class ChartAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept by reference as passed in, not copied.
     */
    private List<BarChartItem> chartItems;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder returns a DailyChartHolder for every view type.
        bindHolder((DailyChartHolder) holder, position);
    }

    public ChartAdapter(Context context, List<BarChartItem> chartItems) {
        this.context = context;
        this.chartItems = chartItems;
    }

    @Override
    public int getItemCount() {
        return chartItems.size();
    }

    public DailyChartHolder createHolder(ViewGroup parent, int viewType) {
        return new DailyChartHolder(LayoutInflater.from(context).inflate(R.layout.item_chart_daily, parent, false));
    }

    public void bindHolder(DailyChartHolder holder, int position) {
        StringBuilder minBuilder = new StringBuilder();
        StringBuilder maxBuilder = new StringBuilder();
        // Each value gets a leading space that trim() later removes; for min 12 on API 21 or
        // higher the text goes from " 12ᵒ" to "12ᵒ".
        minBuilder.append(" ").append(chartItems.get(position).min);
        maxBuilder.append(" ").append(chartItems.get(position).max);

        // Below API 21 the degree-style mark is left off and only the number shows.
        if (Build.VERSION.SDK_INT >= 21) {
            minBuilder.append("ᵒ");
            maxBuilder.append("ᵒ");
        }

        holder.tempMin.setText(minBuilder.toString().trim());
        holder.tempMax.setText(maxBuilder.toString().trim());
        applyBarHeight(holder.chart, chartItems.get(position));
    }

    private void applyBarHeight(View view, BarChartItem item) {
        try {
            // Assumes the bar's parent is a LinearLayout; any other params type, or null params,
            // throws and is logged by the catch, leaving the bar's size unchanged.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Integer arithmetic, multiplied before dividing. For example, 165dp at density 2 is
            // 330px; with progressMax 100 and progress 40, this gives 330*40/100 = 132. A
            // progressMax of 0 throws, and the catch below leaves the old height.
            params.height = UtilsLib.convertDPtoPixel(context, 165) * item.progress / item.progressMax;
            view.setLayoutParams(params);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Non-static inner class that looks up its three views once when a row is inflated, so each
     * later bind reuses them.
     */
    public class DailyChartHolder extends RecyclerView.ViewHolder {

        public TextView tempMax;
        public TextView tempMin;
        public ImageView chart;

        public DailyChartHolder(View view) {
            super(view);
            tempMax = (TextView) view.findViewById(R.id.tv_temp_max);
            tempMin = (TextView) view.findViewById(R.id.tv_temp_min);
            chart = (ImageView) view.findViewById(R.id.iv_chart_item_daily);
        }
    }
}
