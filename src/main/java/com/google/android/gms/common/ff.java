/*
 * Holds the bytes from a subclass's ki behind a weak reference, and calls ki again whenever no
 * bytes are cached or the collector has reclaimed them.
 */
package com.google.android.gms.common;

import java.lang.ref.WeakReference;

abstract class ff extends g {
    /**
     * This shared empty reference gives each new instance a VI whose get returns null, so the
     * first getBytes always calls ki.
     */
    private static final WeakReference<byte[]> VJ = new WeakReference<>(null);
    private WeakReference<byte[]> VI = VJ;

    ff(byte[] raw) {
        super(raw);
    }

    // Computes the bytes lazily and keeps them only weakly cached.
    @Override
    final byte[] getBytes() {
        // The lock keeps concurrent callers from interleaving the null check with the swap of VI.
        synchronized (this) {
            byte[] bytes = this.VI.get();
            if (bytes == null) {
                bytes = ki();
                this.VI = new WeakReference<>(bytes);
            }
            return bytes;
        }
    }

    protected abstract byte[] ki();
}
