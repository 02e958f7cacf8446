// Stand-in for Google Play services' com.google.android.gms.common.api.Result (not served on
// Maven Central as a usable artifact here). Only the member the app calls.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
