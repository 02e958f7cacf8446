/*
 * Holds VG, a fixed two-entry g array created once when fc initializes.
 */
package com.google.android.gms.common;

final class fc {
    static final g[] VG = {new fd(g.as("")), new fe(g.as(""))};
}
