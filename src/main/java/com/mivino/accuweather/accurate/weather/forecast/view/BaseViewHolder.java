/*
 * RecyclerView holder base: bind stores the item position, then calls the subclass's refreshView
 * to redraw.
 */
package com.mivino.accuweather.accurate.weather.forecast.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private int position;

    public BaseViewHolder(View v) {
        super(v);
    }

    public void bind(int position) {
        this.position = position;
        refreshView();
    }

    protected abstract void refreshView();
}
