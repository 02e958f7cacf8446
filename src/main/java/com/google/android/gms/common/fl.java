/*
 * Subclass of ff that passes its constructor bytes straight to ff and overrides ki to return g.as
 * applied to a constant string.
 */
package com.google.android.gms.common;

final class fl extends ff {
    fl(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] ki() {
        return g.as("");
    }
}
