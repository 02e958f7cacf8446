/*
 * Subclass of ff; ki supplies bytes from g.as for weak caching.
 */
package com.google.android.gms.common;

final class fk extends ff {
    fk(byte[] tag) {
        super(tag);
    }

    @Override
    protected final byte[] ki() {
        return g.as("");
    }
}
