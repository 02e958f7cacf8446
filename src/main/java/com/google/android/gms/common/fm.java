/*
 * Holds one shared static array of two g entries, an fn and an fo, each constructed from g.as
 * output.
 */
package com.google.android.gms.common;

final class fm {
    static final g[] VG = {new fn(g.as("")), new fo(g.as(""))};
}
