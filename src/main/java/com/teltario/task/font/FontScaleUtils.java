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

    public static float syncFontScale(Context paramContext) {
        int i = -1;
        float f1 = getSystemFontScale(paramContext);
        float f2 = PreferenceHelper.getFloat(paramContext, "key_system_font_size",
                getFontScaleForSize(paramContext, 0));
        if (f1 == f2) {
            f1 = getFontScaleForSize(paramContext, Integer.valueOf(PreferenceHelper
                    .getString(paramContext, "preferences_font_size", CustomFontSizeListPreference.DEFAULT_FONT_SIZE_VALUE)));
        } else {
            // System font scale changed: map it onto the nearest app font size
            PreferenceHelper.editor(paramContext).putFloat("key_system_font_size", f1).apply();
            String[] arrayOfString = TaskUtils.getStringArrayFromPackage(paramContext, "entryvalues_font_size",
                    "com.android.settings");
            if ((arrayOfString != null) && (arrayOfString.length >= 4)) {
                if (f1 <= Float.parseFloat(arrayOfString[0])) {
                    i = -1;
                } else if (f1 <= Float.parseFloat(arrayOfString[1])) {
                    i = 0;
                } else if (f1 <= Float.parseFloat(arrayOfString[2])) {
                    i = 1;
                } else {
                    i = 2;
                }
            } else if (f1 <= 0.85F) {
                i = -1;
            } else if (f1 <= 1.0F) {
                i = 0;
            } else if (f1 <= 1.15F) {
                i = 1;
            } else {
                i = 2;
            }
            PreferenceHelper.putString(paramContext, "preferences_font_size", String.valueOf(i));
            paramContext.sendBroadcast(new Intent(TaskAppWidgetProvider.getWidgetUpdateAction()));
        }
        return f1;
    }

    public static float getSystemFontScale(Context paramContext) {
        Configuration localConfiguration = new Configuration();
        Settings.System.getConfiguration(paramContext.getContentResolver(), localConfiguration);
        return localConfiguration.fontScale;
    }

    public static float getScaledDimension(Context paramContext, int paramInt) {
        Resources localResources = paramContext.getResources();
        TypedValue localTypedValue = new TypedValue();
        localResources.getValue(paramInt, localTypedValue, true);
        return TypedValue.complexToFloat(localTypedValue.data)
                * localResources.getDisplayMetrics().density * syncFontScale(paramContext);
    }

    public static void setFontScale(Context paramContext, float paramFloat) {
        Resources localResources = paramContext.getResources();
        Configuration localConfiguration = localResources.getConfiguration();
        localConfiguration.fontScale = paramFloat;
        DisplayMetrics localDisplayMetrics = localResources.getDisplayMetrics();
        float f = localDisplayMetrics.density;
        localDisplayMetrics.scaledDensity = (f * localConfiguration.fontScale);
        localResources.updateConfiguration(localConfiguration, localDisplayMetrics);
    }

    public static float getFontScaleForSize(Context paramContext, int paramInt) {
        String[] arrayOfString = TaskUtils.getStringArrayFromPackage(paramContext, "entryvalues_font_size",
                "com.android.settings");
        float f;
        switch (paramInt) {
        case -1:
            f = arrayOfString == null ? 0.85F : Float.parseFloat(arrayOfString[paramInt + 1]);
            break;
        case 1:
            f = arrayOfString == null ? 1.15F : Float.parseFloat(arrayOfString[paramInt + 1]);
            break;
        case 2:
            f = arrayOfString == null ? 1.3F : Float.parseFloat(arrayOfString[paramInt + 1]);
            break;
        default:
            f = arrayOfString == null ? 1.0F : Float.parseFloat(arrayOfString[paramInt + 1]);
            break;
        }
        return f;
    }
}
