/*
 * Subclass of ff whose ki builds its bytes through g.as when asked.
 */
package com.google.android.gms.common;

final class fb extends ff {
    fb(byte[] tag) {
        super(tag);
    }

    @Override
    protected final byte[] ki() {
        return g.as("");
    }
}
