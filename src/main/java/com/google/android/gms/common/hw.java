/*
 * Subclass of ff that passes its bytes to ff's constructor and overrides ki to return g.as output.
 */
package com.google.android.gms.common;

final class hw extends ff {
    hw(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] ki() {
        return g.as("");
    }
}
