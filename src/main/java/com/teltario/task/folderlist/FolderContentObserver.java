/*
 * Forwards content-change notifications to the fragment's folder loader, so that the folder list
 * reloads.
 */
package com.teltario.task.folderlist;

import android.database.ContentObserver;
import android.os.Handler;

final class FolderContentObserver extends ContentObserver {
    final FolderListFragment fragment;

    public FolderContentObserver(FolderListFragment fragment) {
        // The no-argument Handler is bound to the looper of the constructing thread, which is
        // where onChange runs.
        super(new Handler());
        this.fragment = fragment;
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (fragment.folderLoader != null) {
            // Nothing happens while the fragment has no loader.
            fragment.folderLoader.onContentChanged();
        }
    }
}
