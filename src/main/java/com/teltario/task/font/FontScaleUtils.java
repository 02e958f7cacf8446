/*
 * Keeps the app's own font-size choice in step with the system font scale and turns a size choice
 * into a scale factor. syncFontScale compares the current system scale with the one last recorded
 * in preferences. If the scale is unchanged, the user's saved size wins; otherwise the new system
 * scale is recorded, mapped onto a size index and saved, and widgets are told to refresh. Size
 * indexes run from -1 to 2 and read the settings package's font-size value list at position
 * size+1, with fixed fallbacks when that list cannot be read. setFontScale pushes a factor into
 * the live Resources.
 */
package com.teltario.task.font;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.TaskUtils;
import com.teltario.task.widget.TaskAppWidgetProvider;

public final class FontScaleUtils {

    /**
     * Returns the system scale itself when it has just changed, rather than the factor for the
     * newly saved index.
     */
    public static float syncFontScale(Context context) {
        int sizeIndex = -1;
        float fontScale = getSystemFontScale(context);
        // The default is the factor for size 0, so on first run a system scale equal to that
        // factor counts as unchanged.
        float savedSystemScale = PreferenceHelper.getFloat(context, "key_system_font_size",
                getFontScaleForSize(context, 0));
        if (fontScale == savedSystemScale) {
            fontScale = getFontScaleForSize(context, Integer.valueOf(PreferenceHelper
                    .getString(context, "preferences_font_size", CustomFontSizeListPreference.DEFAULT_FONT_SIZE_VALUE)));
        } else {
            // System font scale changed: map it onto the nearest app font size
            PreferenceHelper.editor(context).putFloat("key_system_font_size", fontScale).apply();
            String[] scaleValues = TaskUtils.getStringArrayFromPackage(context, "entryvalues_font_size",
                    "com.android.settings");
            // The first four values act as thresholds: with 0.85, 1.0, 1.15 and 1.3, a system
            // scale of 1.1 is above 1.0 and at most 1.15, which gives index 1.
            if ((scaleValues != null) && (scaleValues.length >= 4)) {
                if (fontScale <= Float.parseFloat(scaleValues[0])) {
                    sizeIndex = -1;
                } else if (fontScale <= Float.parseFloat(scaleValues[1])) {
                    sizeIndex = 0;
                } else if (fontScale <= Float.parseFloat(scaleValues[2])) {
                    sizeIndex = 1;
                } else {
                    sizeIndex = 2;
                }
            } else if (fontScale <= 0.85F) {
                sizeIndex = -1;
            } else if (fontScale <= 1.0F) {
                sizeIndex = 0;
            } else if (fontScale <= 1.15F) {
                sizeIndex = 1;
            } else {
                sizeIndex = 2;
            }
            PreferenceHelper.putString(context, "preferences_font_size", String.valueOf(sizeIndex));
            // Widgets redraw with the new size only after this broadcast.
            context.sendBroadcast(new Intent(TaskAppWidgetProvider.getWidgetUpdateAction()));
        }
        return fontScale;
    }

    public static float getSystemFontScale(Context context) {
        Configuration config = new Configuration();
        Settings.System.getConfiguration(context.getContentResolver(), config);
        return config.fontScale;
    }

    public static float getScaledDimension(Context context, int dimenId) {
        Resources resources = context.getResources();
        TypedValue typedValue = new TypedValue();
        resources.getValue(dimenId, typedValue, true);
        // complexToFloat gives the bare dimen number, so density is applied here by hand: 16 at
        // density 2 and scale 1.15 gives 36.8 px. Calling syncFontScale may itself save a new size
        // and send the widget broadcast.
        return TypedValue.complexToFloat(typedValue.data)
                * resources.getDisplayMetrics().density * syncFontScale(context);
    }

    public static void setFontScale(Context context, float fontScale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.fontScale = fontScale;
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Sp dimensions use scaledDensity, so it is set to density times the new factor before
        // updateConfiguration applies both.
        metrics.scaledDensity = metrics.density * config.fontScale;
        resources.updateConfiguration(config, metrics);
    }

    public static float getFontScaleForSize(Context context, int size) {
        String[] scaleValues = TaskUtils.getStringArrayFromPackage(context, "entryvalues_font_size",
                "com.android.settings");
        float scale;
        switch (size) {
        case -1:
            // Index -1 reads element 0 of the settings list, and each branch likewise reads
            // size+1, so size 2 reads element 3.
            scale = scaleValues == null ? 0.85F : Float.parseFloat(scaleValues[size + 1]);
            break;
        case 1:
            scale = scaleValues == null ? 1.15F : Float.parseFloat(scaleValues[size + 1]);
            break;
        case 2:
            scale = scaleValues == null ? 1.3F : Float.parseFloat(scaleValues[size + 1]);
            break;
        default:
            scale = scaleValues == null ? 1.0F : Float.parseFloat(scaleValues[size + 1]);
            break;
        }
        return scale;
    }
}
