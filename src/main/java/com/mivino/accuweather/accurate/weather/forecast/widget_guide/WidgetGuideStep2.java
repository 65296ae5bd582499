/*
 * A two-field value class that Android can flatten into a Parcel and rebuild: writeToParcel writes
 * the description and then the image id, the Parcel constructor reads them back in that order, and
 * CREATOR is the hook the platform calls to do the reading.
 */
package com.mivino.accuweather.accurate.weather.forecast.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of the widgets guide: its description and picture. Parcelable, as it travels in the
 * page fragment's arguments.
 */
public class WidgetGuideStep2 implements Parcelable {
    public String description;
    public int imageResId;

    public WidgetGuideStep2(String description, int imageResId) {
        this.description = description;
        this.imageResId = imageResId;
    }

    /**
     * The reads must follow the write order in writeToParcel, string first and int second;
     * swapping either side would misread every page.
     */
    protected WidgetGuideStep2(Parcel in) {
        description = in.readString();
        imageResId = in.readInt();
    }

    /**
     * Parcelable requires a public static field with exactly the name CREATOR; without it,
     * unparcelling the fragment's arguments fails.
     */
    public static final Creator<WidgetGuideStep2> CREATOR = new Creator<WidgetGuideStep2>() {
        @Override
        public WidgetGuideStep2 createFromParcel(Parcel in) {
            return new WidgetGuideStep2(in);
        }

        @Override
        public WidgetGuideStep2[] newArray(int size) {
            return new WidgetGuideStep2[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeInt(imageResId);
    }
}
