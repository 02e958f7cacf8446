// Stand-in for an obfuscated Google Play services helper (com.google.android.gms.common.internal.c)
// that CheckAuthActivity calls to sync an account again once access has been granted.
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

public final class c {
    /** Requests a sync of every syncable authority of the account (a null authority). */
    public static void a(Account account, Bundle extras) {
        ContentResolver.requestSync(account, null, extras);
    }
}
