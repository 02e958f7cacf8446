// Stand-in for the device maker's motion-sensor library class com.teltario.sensorapi.item.AsusSnsFlickHVItem
// (a horizontal/vertical flick gesture reported by the sensor service); only the members this app calls.
package com.teltario.sensorapi.item;

import java.io.Serializable;

public class AsusSnsFlickHVItem implements Serializable {
    private final int mFlickType;

    public AsusSnsFlickHVItem(int flickType) {
        mFlickType = flickType;
    }

    public int getFlickType() {
        return mFlickType;
    }
}
