package com.uservoice.uservoicesdk;

/**
 * Constants are referenced as Manifest.permission.READ_TASK; the lowercase nested class name keeps
 * that form.
 */
public final class Manifest {
    /**
     * Permission strings used in the SDK
     */
    public static final class permission {
        /**
         * Permission used for READ_TASK
         */
        public static final String READ_TASK = "android.permission.READ_TASK";

        /**
         * Permission used for WRITE_TASK
         */
        public static final String WRITE_TASK = "android.permission.WRITE_TASK";
    }
}
