/*
 * Holds a shared static two-element g array built once at class load: an aa instance, then an ab
 * instance.
 */
package com.google.android.gms.common;

final class z {
    static final g[] VG = new g[]{new aa(g.as("")), new ab(g.as(""))};
}
