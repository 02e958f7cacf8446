/*
 * Subclass of ff whose ki returns a fresh g.as result on each call.
 */
package com.google.android.gms.common;

final class fa extends ff {
    fa(byte[] tag) {
        super(tag);
    }

    @Override
    protected final byte[] ki() {
        return g.as("");
    }
}
