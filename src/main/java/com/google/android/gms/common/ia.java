package com.google.android.gms.common;

/**
 * Holds a static two-element g array that the static block fills once at class load: ib first,
 * then ic.
 */
final class ia {
    static final g[] VG;

    ia() {
    }

    static {
        g byteConverter = new ib(g.as(""));
        VG = new g[]{byteConverter, new ic(g.as(""))};
    }
}
