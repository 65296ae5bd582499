/*
 * Presenter base holding one view. detachView clears it, so getView returns null afterwards.
 */
package com.mivino.accuweather.accurate.weather.forecast.view;

public abstract class BasePresenter<V extends MvpView> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }
}
