// Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.TagManager. No Tag Manager
// server can be reached, so a container is always the default one that ships with the app: a raw
// resource holding one JSON object of key/value pairs (the plain form of the binary default).
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TagManager {
    private static final String TAG = "GoogleTagManager";
    private static TagManager sInstance;

    private final Context mContext;

    private TagManager(Context context) {
        mContext = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new TagManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId,
            int defaultContainerResourceId) {
        return new PendingResult<ContainerHolder>(
                new ContainerHolder(this, containerId, defaultContainerResourceId));
    }

    /** Null when the resource is missing or is not a JSON object. */
    Container readContainer(String containerId, int resourceId) {
        try (InputStream in = mContext.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new Container(new JSONObject(out.toString("UTF-8")));
        } catch (IOException | JSONException | RuntimeException e) {
            Log.e(TAG, "Cannot read default container " + containerId + ": " + e);
            return null;
        }
    }
}
