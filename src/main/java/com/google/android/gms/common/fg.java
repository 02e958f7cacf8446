/*
 * Holds VG, a fixed two-entry g array created at class initialization.
 */
package com.google.android.gms.common;

final class fg {
    static final g[] VG = {new fh(g.as("")), new fi(g.as(""))};
}
