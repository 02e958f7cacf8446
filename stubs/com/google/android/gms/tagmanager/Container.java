// Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.Container. Its values come
// from the plain JSON default container that ships with the app (one object of key/value pairs),
// since Tag Manager's servers and binary container format are not available.
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class Container {
    private final JSONObject mValues;

    Container(JSONObject values) {
        mValues = values;
    }

    /** A missing key gives "", as in Tag Manager. */
    public String getString(String key) {
        return mValues.optString(key, "");
    }

    /** A missing or non-numeric key gives 0. */
    public long getLong(String key) {
        return mValues.optLong(key, 0L);
    }
}
