/*
 * Holds a shared static two-element g array built once at class load: an o instance, then a p
 * instance.
 */
package com.google.android.gms.common;

final class n {
    static final g[] VG = new g[]{new o(g.as("")), new p(g.as(""))};
}
