/*
 * Decodes a packed callback string into a key-to-value map and provides the matching value
 * encoder. serialize turns a value into Java-serialized Base64 text. toMap splits the packed text
 * into entries, takes the key after the last '\002', decodes the text before it and reads the
 * object with the context's class loader. An entry that fails is logged and skipped instead of
 * aborting the whole map.
 */
package com.teltario.task.later;

import android.content.Context;
import android.util.Base64;

import com.teltario.task.utility.TaskLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads back the callback that {@link LaterCallbackData} packs into the later_callback column:
 * entries joined by '\001', each being the serialized value, '\002' and the key.
 */
public final class LaterActionCallback {
    private static final String TAG = "LaterActionCallback";

    private final String mPacked;
    private final Context mContext;

    public LaterActionCallback(String packed, Context context) {
        mPacked = packed;
        mContext = context;
    }

    /** Java-serializes the value and encodes it as Base64, so it holds neither separator. */
    public static String serialize(Object value) {
        // A value that is not Serializable is stored as its String.valueOf text, so a null value
        // becomes the serialized string "null".
        Serializable serializable = value instanceof Serializable ? (Serializable) value
                : String.valueOf(value);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(serializable);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        // NO_WRAP keeps the output on one line with no newline characters.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /** Every readable entry, key to value; an entry that cannot be read is left out. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        if (mPacked == null || mPacked.isEmpty()) {
            return map;
        }
        for (String entry : mPacked.split("\001")) {
            // The entry is split at its final '\002', and the Base64 part before it never contains
            // that character. An entry without one has no key and is skipped.
            int separator = entry.lastIndexOf('\002');
            if (separator < 0) {
                continue;
            }
            String key = entry.substring(separator + 1);
            // The context's class loader is passed so that readObject can resolve the app's own
            // classes.
            try (ClassLoaderObjectInputStream in = new ClassLoaderObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(entry.substring(0, separator),
                            Base64.NO_WRAP)), mContext.getClassLoader())) {
                // If two entries carry the same key, the later one overwrites the earlier one in
                // the map.
                map.put(key, in.readObject());
            } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
                TaskLog.warn(TAG, "Cannot read callback entry " + key + ": " + e);
            }
        }
        return map;
    }
}
