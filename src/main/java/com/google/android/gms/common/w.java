package com.google.android.gms.common;

/**
 * Holds a static two-element g array that the static block fills once at class load: x first, then
 * y.
 */
final class w {
    static final g[] VG;

    w() {
    }

    static {
        g byteConverter = new x(g.as(""));
        VG = new g[]{byteConverter, new y(g.as(""))};
    }
}
