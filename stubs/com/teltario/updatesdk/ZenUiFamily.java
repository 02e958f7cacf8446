// Stand-in for the maker's update SDK entry class (com.teltario.updatesdk.ZenUiFamily), which no
// public registry serves. Only the members the app calls. The update check needs the maker's
// server, so it answers "no answer" (-1) without any network; the family page is ZenFamilyActivity.
package com.teltario.updatesdk;

import android.content.Context;
import android.content.Intent;

import com.teltario.updatesdk.activity.ZenFamilyActivity;

public final class ZenUiFamily {
    private static boolean sGAEnable;
    private static String sEntryPoint;

    private ZenUiFamily() {
    }

    /** Latest published version code of the package, or -1/-2 when it is not known. */
    public static long getApkLatestVersion(Context context, String packageName) {
        return -1L;
    }

    public static int getZenUiFamilyTitle() {
        return com.teltario.task.R.string.ud_sdk_zen_ui_family;
    }

    public static int getUpdateIconResource() {
        return android.R.drawable.stat_sys_download_done;
    }

    public static void setEntryPoint(String entryPoint) {
        sEntryPoint = entryPoint;
    }

    public static void setGAEnable(boolean enable) {
        sGAEnable = enable;
    }

    public static void launchZenUiFamily(Context context) {
        Intent intent = new Intent(context, ZenFamilyActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
