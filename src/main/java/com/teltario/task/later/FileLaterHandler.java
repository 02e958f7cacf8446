package com.teltario.task.later;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.teltario.task.utility.BitmapUtils;
import com.teltario.task.utility.TaskLog;

import java.io.File;
import java.io.FileNotFoundException;

public final class FileLaterHandler extends LaterHandlerBySource {

    public FileLaterHandler(Context paramContext, Intent paramIntent) {
        super(paramContext, paramIntent);
        mContext = paramContext;
    }

    @Override
    protected final boolean fillModelFromBundle(
			LaterHandlerBySource.LaterTaskModel paramLaterTaskModel) {
        boolean booleanValue = true;

        paramLaterTaskModel.mTaskType = 5;
        paramLaterTaskModel.mImportance = mBundle.getInt(
				"extra_later_importance", 1);
        paramLaterTaskModel.mLaterPackageName = mBundle
				.getString("extra_later_package_name");
        paramLaterTaskModel.mSourcePackageName = mBundle
				.getString("extra_later_package_name");
        paramLaterTaskModel.mLaterTime = mBundle.getLong("extra_later_time",
				-1L);

        applyLaterTitle(mContext, paramLaterTaskModel,
				mBundle.getString("extra_later_title"));
        try {
            String path = mBundle.getString("filePath");
            if (path != null) {
				paramLaterTaskModel.mImage = BitmapUtils
						.getBitmapBytes(mContext, Uri.fromFile(new File(path)));
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            booleanValue = false;
        }
        return booleanValue;
    }

    @Override
    protected final void buildLaterCallback(
			LaterHandlerBySource.LaterTaskModel paramLaterTaskModel) {
		LaterCallbackData localLaterCallbackData = new LaterCallbackData();

		localLaterCallbackData.put("later_back_action",
			"android.intent.action.MAIN");
		localLaterCallbackData.put("later_back_data",
				this.mBundle.getString("filePath"));

		String packageName = this.mBundle
				.getString("extra_later_package_name");
		String className = this.mBundle.getString("extra_later_class_name");

		localLaterCallbackData.put("later_back_package", packageName);
		localLaterCallbackData.put("later_back_class", className);

		TaskLog.debug("ShakeHandler", "LATER_BACK_PACKAGE = " + packageName);
		TaskLog.debug("ShakeHandler", "LATER_BACK_CLASS = " + className);

		paramLaterTaskModel.mLaterCallback = localLaterCallbackData.toString();
		
    }
}
