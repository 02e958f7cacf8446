/*
 * Holds VG, a two-entry g array built once during class initialization.
 */
package com.google.android.gms.common;

final class fj {
    static final g[] VG = {new fk(g.as("")), new fl(g.as(""))};
}
