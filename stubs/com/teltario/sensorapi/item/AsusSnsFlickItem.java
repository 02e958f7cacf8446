// Stand-in for the device maker's motion-sensor library class com.teltario.sensorapi.item.AsusSnsFlickItem
// (a flick gesture reported by the sensor service); only the members this app calls.
package com.teltario.sensorapi.item;

import java.io.Serializable;

public class AsusSnsFlickItem implements Serializable {
    private final int mFlickType;

    public AsusSnsFlickItem(int flickType) {
        mFlickType = flickType;
    }

    public int getFlickType() {
        return mFlickType;
    }
}
