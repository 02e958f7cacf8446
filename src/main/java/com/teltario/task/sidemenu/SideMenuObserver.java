/*
 * Content observer that asks the fragment's current loader to reload on any change; its Handler
 * delivers changes on the thread that created it.
 */
package com.teltario.task.sidemenu;

import android.database.ContentObserver;
import android.os.Handler;

final class SideMenuObserver extends ContentObserver {
    final SideMenuFragment fragment;

    public SideMenuObserver(SideMenuFragment fragment) {
        super(new Handler());
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (fragment.cursorLoader != null) {
            fragment.cursorLoader.onContentChanged();
        }
    }
}
