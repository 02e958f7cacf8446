package com.google.android.gms.common;

/**
 * Subclass of ff that forwards its bytes to ff; its ki override returns g.as applied to a constant
 * string.
 */
final class fo extends ff {
    fo(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] ki() {
        return g.as("");
    }
}
