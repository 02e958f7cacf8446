/*
 * Base for building later-folder rows from an intent. The constructor keeps the context, the
 * intent and its extras, using an empty Bundle when there are none. buildContentValues loops over
 * getItemCount items and sets mItemIndex before each call, so a subclass's fillModelFromBundle and
 * buildLaterCallback know which item to handle. Items that fillModelFromBundle rejects are
 * skipped, and each accepted model becomes one ContentValues for the later folder.
 */
package com.teltario.task.later;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltario.task.utility.TaskUtils;

import java.util.ArrayList;

/**
 * Turns one incoming "later" intent into rows for the later folder. Subclasses read the intent's
 * extras into a {@link LaterTaskModel} and pack the action that reopens the source.
 */
public abstract class LaterHandlerBySource {
    /** The built-in "Do it later" folder of the local account. */
    private static final long LATER_FOLDER_ID = 2L;

    protected Context mContext;
    protected Intent mIntent;
    protected Bundle mBundle;

    public LaterHandlerBySource(Context context, Intent intent) {
        mContext = context;
        mIntent = intent;
        // mBundle is never null after this, so subclasses can read extras without a null check.
        mBundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
    }

    /** Fills the model for the current item; false drops the item. */
    protected abstract boolean fillModelFromBundle(LaterTaskModel model);

    /**
     * Runs only for items that fillModelFromBundle accepted, just before the model is turned into
     * values.
     */
    protected abstract void buildLaterCallback(LaterTaskModel model);

    /** How many tasks the intent carries; a multiple share gives one per item. */
    protected int getItemCount() {
        return 1;
    }

    /** Index of the item fillModelFromBundle and buildLaterCallback work on. */
    protected int mItemIndex;

    public ArrayList<ContentValues> buildContentValues() {
        ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();
        // getItemCount is called on every pass, and an intent with zero items yields an empty
        // list.
        for (mItemIndex = 0; mItemIndex < getItemCount(); mItemIndex++) {
            LaterTaskModel model = new LaterTaskModel();
            if (!fillModelFromBundle(model)) {
                continue;
            }
            buildLaterCallback(model);
            valuesList.add(model.toContentValues());
        }
        return valuesList;
    }

    /** The given title, or the source app's label when it is empty. */
    protected final void applyLaterTitle(Context context, LaterTaskModel model, String title) {
        // The app label is looked up only when the title is empty and a later package is set;
        // otherwise an empty or null title is kept as it is.
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(model.mLaterPackageName)) {
            title = TaskUtils.getAppLabel(context, model.mLaterPackageName);
        }
        model.mTitle = title;
    }

    /**
     * The fields default to importance 1 and a later time of -1, which toContentValues turns into
     * the current time.
     */
    public static class LaterTaskModel {
        public int mTaskType;
        public int mImportance = 1;
        public String mLaterPackageName;
        public String mSourcePackageName;
        public String mLaterCallback;
        public String mSubtitle;
        public String mLaterData1;
        public String mTitle;
        public String mDescription;
        public long mLaterTime = -1L;
        public byte[] mImage;

        final ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            // Every row goes into the same folder, whatever its source.
            values.put("mailbox_id", LATER_FOLDER_ID);
            values.put("title", mTitle);
            values.put("subtitle", mSubtitle);
            values.put("description", mDescription);
            values.put("importance", mImportance);
            values.put("later_package_name", mLaterPackageName);
            values.put("later_data1", mLaterData1);
            values.put("task_type", mTaskType);
            // An unset time means "saved now", so the card can show how long ago it was.
            values.put("later_time", mLaterTime == -1L ? System.currentTimeMillis() : mLaterTime);
            values.put("image", mImage);
            values.put("later_callback", mLaterCallback);
            return values;
        }
    }
}
