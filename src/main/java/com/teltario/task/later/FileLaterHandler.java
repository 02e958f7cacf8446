/*
 * Fills a later-task model from the extras of a file-based later request. It attaches the image
 * bytes read from the file path and a callback string naming the requesting package and class. The
 * extra keys are the same ones ScreenshotReceiver puts on its ACTION_LATER intent.
 */
package com.teltario.task.later;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.teltario.task.utility.BitmapUtils;
import com.teltario.task.utility.TaskLog;

import java.io.File;
import java.io.FileNotFoundException;

public final class FileLaterHandler extends LaterHandlerBySource {

    public FileLaterHandler(Context context, Intent intent) {
        super(context, intent);
        mContext = context;
    }

    @Override
    protected final boolean fillModelFromBundle(
			LaterHandlerBySource.LaterTaskModel model) {
        boolean filled = true;

        // The task type is fixed at 5 for this source. A missing importance extra falls back to 1
        // and a missing later time to -1.
        model.mTaskType = 5;
        model.mImportance = mBundle.getInt(
				"extra_later_importance", 1);
        model.mLaterPackageName = mBundle
				.getString("extra_later_package_name");
        // The source package reads the same extra as the later package, so both fields always hold
        // the same value.
        model.mSourcePackageName = mBundle
				.getString("extra_later_package_name");
        model.mLaterTime = mBundle.getLong("extra_later_time",
				-1L);

        applyLaterTitle(mContext, model,
				mBundle.getString("extra_later_title"));
        try {
            String path = mBundle.getString("filePath");
            // With no filePath extra the image stays unset and the model still counts as filled.
            // Only a FileNotFoundException makes the method return false.
            if (path != null) {
				model.mImage = BitmapUtils
						.getBitmapBytes(mContext, Uri.fromFile(new File(path)));
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            filled = false;
        }
        return filled;
    }

    @Override
    protected final void buildLaterCallback(
			LaterHandlerBySource.LaterTaskModel model) {
		LaterCallbackData callbackData = new LaterCallbackData();

		callbackData.put("later_back_action",
			"android.intent.action.MAIN");
		callbackData.put("later_back_data",
				this.mBundle.getString("filePath"));

		String packageName = this.mBundle
				.getString("extra_later_package_name");
		String className = this.mBundle.getString("extra_later_class_name");

		callbackData.put("later_back_package", packageName);
		callbackData.put("later_back_class", className);

		TaskLog.debug("ShakeHandler", "LATER_BACK_PACKAGE = " + packageName);
		TaskLog.debug("ShakeHandler", "LATER_BACK_CLASS = " + className);

		// The callback is stored as the flattened LaterCallbackData string. A null file path,
		// package or class is left out of it, because put drops null values.
		model.mLaterCallback = callbackData.toString();
		
    }
}
