/*
 * Holds a shared static two-element g array built once at class load: a u instance, then a v
 * instance.
 */
package com.google.android.gms.common;

final class t {
    static final g[] VG = new g[]{new u(g.as("")), new v(g.as(""))};
}
