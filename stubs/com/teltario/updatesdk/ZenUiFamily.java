// Stand-in for the maker's update SDK entry class (com.teltario.updatesdk.ZenUiFamily), which no
// public registry serves. Only the members the app calls. The update check reads the version code
// from the maker's app list that the "cdn_url" setting points at (stubs/cdnserver on this machine);
// the family page is ZenFamilyActivity.
package com.teltario.updatesdk;

import android.content.Context;
import android.content.Intent;

import com.teltario.task.cdn.CdnUtils;
import com.teltario.updatesdk.activity.ZenFamilyActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ZenUiFamily {
    private static boolean sGAEnable;
    private static String sEntryPoint;

    private ZenUiFamily() {
    }

    /** Latest published version code of the package, or -1/-2 when it is not known. */
    public static long getApkLatestVersion(Context context, String packageName) {
        String json = CdnUtils.downloadString(CdnUtils.getCdnUrl(context));
        try {
            JSONArray apps = json == null ? null : CdnUtils.getZenuiApps(new JSONObject(json));
            for (int i = 0; apps != null && i < apps.length(); i++) {
                if (packageName.equals(apps.getJSONObject(i).optString("package_name"))) {
                    return Long.parseLong(apps.getJSONObject(i).getString("version_code"));
                }
            }
        } catch (JSONException | NumberFormatException e) {
            // Not a list of apps: no answer.
        }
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
