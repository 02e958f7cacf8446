// Stand-in for the obfuscated Google Play services availability check (com.google.android.gms.common.c,
// shrunk from GooglePlayServicesUtil): T = isGooglePlayServicesAvailable, bq = isUserRecoverableError.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public final class c {
    private static final int SUCCESS = 0;
    private static final int SERVICE_MISSING = 1;
    private static final int SERVICE_DISABLED = 3;

    /** 0 when the Play services package is installed and enabled; any other value is an error. */
    public static int T(Context context) {
        try {
            boolean enabled = context.getPackageManager()
                    .getApplicationInfo("com.google.android.gms", 0).enabled;
            return enabled ? SUCCESS : SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }

    /** True for the errors the user can mend by installing or enabling Play services. */
    public static boolean bq(int status) {
        return status == SERVICE_MISSING || status == SERVICE_DISABLED;
    }
}
