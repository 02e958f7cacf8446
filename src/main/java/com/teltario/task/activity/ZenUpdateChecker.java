/*
 * Runs off the UI thread and compares the version ZenUiFamily reports as latest for this package
 * with the installed versionCode, setting controller.zenUpdateAvailable when the reported one is
 * higher. Results -1 and -2 skip the comparison, and a missing package info only prints the stack
 * trace, leaving the flag unchanged.
 */
package com.teltario.task.activity;

import android.content.pm.PackageManager;

import com.teltario.updatesdk.ZenUiFamily;

final class ZenUpdateChecker implements Runnable {
    final TaskActivityController controller;

    ZenUpdateChecker(TaskActivityController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        final TaskActivity activity = controller.activity;
        final String packageName = activity.getPackageName();
        long latestVersion = ZenUiFamily.getApkLatestVersion(activity, packageName);
        if (latestVersion != -1L &&
                latestVersion != -2L) {
            try {
                controller.zenUpdateAvailable =
                        latestVersion > activity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
