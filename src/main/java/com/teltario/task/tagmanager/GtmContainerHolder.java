/*
 * Process-wide static slot for the latest Tag Manager ContainerHolder, which
 * ContainerResultCallback writes and then reads back to refresh.
 */
package com.teltario.task.tagmanager;

import com.google.android.gms.tagmanager.ContainerHolder;

public final class GtmContainerHolder {
    private static ContainerHolder containerHolder;

    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    public static void setContainerHolder(ContainerHolder containerHolder) {
        GtmContainerHolder.containerHolder = containerHolder;
    }
}
