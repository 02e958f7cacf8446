// Stand-in for Google Play services auth: com.google.android.gms.auth.UserRecoverableAuthException,
// a sign-in failure the user can resolve through the Intent it carries (e.g. a consent screen).
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
