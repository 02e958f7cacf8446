package com.google.android.gms.common;

/**
 * Holds one shared static array of two g entries, an fq and an fr, each constructed from g.as
 * output.
 */
final class fp {
    static final g[] VG = {new fq(g.as("")), new fr(g.as(""))};
}
