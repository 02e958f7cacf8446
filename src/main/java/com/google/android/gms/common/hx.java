/*
 * Holds a shared static two-element g array built once at class load: an hy instance, then an hz
 * instance.
 */
package com.google.android.gms.common;

final class hx {
    static final g[] VG = new g[]{new hy(g.as("")), new hz(g.as(""))};
}
