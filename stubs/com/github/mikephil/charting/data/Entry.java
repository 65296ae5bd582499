// Stand-in for com.github.mikephil.charting.data.Entry of MPAndroidChart (served by no registry
// here): one point of a data set.
package com.github.mikephil.charting.data;

public class Entry {

    private float x;
    private float y;

    /**
     * The data object (callers pass null) is not kept: nothing reads it.
     */
    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
