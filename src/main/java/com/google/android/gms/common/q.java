package com.google.android.gms.common;

/**
 * Holds a static two-element g array that the static block fills once at class load: r first, then
 * s.
 */
final class q {
    static final g[] VG;

    q() {
    }

    static {
        g byteConverter = new r(g.as(""));
        VG = new g[]{byteConverter, new s(g.as(""))};
    }
}
