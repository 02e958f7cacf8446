// Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.ContainerHolder: holds the
// container loaded from the app's default container resource; refresh() reads it again.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class ContainerHolder implements Result {
    private final TagManager mTagManager;
    private final String mContainerId;
    private final int mDefaultContainerResourceId;
    private Container mContainer;
    private Status mStatus;

    ContainerHolder(TagManager tagManager, String containerId, int defaultContainerResourceId) {
        mTagManager = tagManager;
        mContainerId = containerId;
        mDefaultContainerResourceId = defaultContainerResourceId;
        refresh();
    }

    public Container getContainer() {
        return mContainer;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    /**
     * Unlike Tag Manager, whose refresh asks its servers for a newer container, this only reads
     * the bundled resource again; a failed read keeps any earlier container and its success
     * status.
     */
    public void refresh() {
        Container container = mTagManager.readContainer(mContainerId, mDefaultContainerResourceId);
        if (container != null) {
            mContainer = container;
            mStatus = Status.SUCCESS;
        } else if (mContainer == null) {
            mStatus = Status.FAILURE;
        }
    }
}
