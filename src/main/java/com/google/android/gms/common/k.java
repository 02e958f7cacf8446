/*
 * Holds a shared static two-element g array built once at class load: an l instance, then an m
 * instance.
 */
package com.google.android.gms.common;

final class k {
    static final g[] VG = new g[]{new l(g.as("")), new m(g.as(""))};
}
