/*
 * Fills a later-task entry from an intent's extras. resolveUI copies the display and scheduling
 * fields for entry i from the inherited bundle, and resolveCallBack packs the optional callback
 * intent into one TaskPackedString stored on the same entry. Both work on mLaterTaskItemList,
 * mBundle and mIntent held by the superclass.
 */
package com.teltario.task.later;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Iterator;

public class InHouseHandler extends LaterHandlerBySource {
	private Context mContext;

	public InHouseHandler(Intent intent, Context context) {
		super(context, intent);
		mContext = context;
	}

	@Override
	protected boolean resolveUI(int i) {

		mLaterTaskItemList.get(i).mLaterTask.mSubtitle = mBundle.getString("extra_later_subtitle");
		mLaterTaskItemList.get(i).mLaterTask.mDescription = mBundle.getString("extra_later_description");
		// A missing importance defaults to 1, a missing task type to 0 and a missing time to -1.
		mLaterTaskItemList.get(i).mLaterTask.mImportance = mBundle.getInt("extra_later_importance", 1);

		mLaterTaskItemList.get(i).mLaterTask.mImage = mBundle.getByteArray("extra_later_image");
		mLaterTaskItemList.get(i).mLaterTask.mLaterPackageName = mBundle.getString("extra_later_package_name");
		// The same extra fills both the later and the source package name, so the callback below
		// is tagged with that package.
		mLaterTaskItemList.get(i).mLaterTask.mSourcePackageName = mBundle.getString("extra_later_package_name");
		mLaterTaskItemList.get(i).mLaterTask.mLaterData1 = mBundle.getString("extra_later_data1");
		mLaterTaskItemList.get(i).mLaterTask.mTaskType = mBundle.getInt("extra_later_task_type", 0);

		mLaterTaskItemList.get(i).mLaterTask.mLaterTime = mBundle.getLong("extra_later_time", -1);

		// Runs after mTaskType and mLaterPackageName are set, since their values are passed in
		// here.
		setTaskTitle(mContext, mLaterTaskItemList.get(i), mBundle.getString("extra_later_title"), mLaterTaskItemList.get(i).mLaterTask.mTaskType, mLaterTaskItemList.get(i).mLaterTask.mLaterPackageName);

		return true;
	}

	@Override
	protected void resolveCallBack(int i) {
		// Without a callback extra, mLaterCallback is left as it was.
		Intent callBackIntent = mIntent.getParcelableExtra("extra_later_callback");

		if (callBackIntent != null) {
			TaskPackedString.Builder psBuilder = new TaskPackedString.Builder();
			psBuilder.setPackageName(mLaterTaskItemList.get(i).mLaterTask.mSourcePackageName);

			Bundle bundle = callBackIntent.getExtras();

			if (!TextUtils.isEmpty(callBackIntent.getAction())) {
				psBuilder.put("later_back_action", callBackIntent.getAction());
			}
			if (!TextUtils.isEmpty(callBackIntent.getType())) {
				psBuilder.put("later_back_type", callBackIntent.getType());
			}
			if (callBackIntent.getData() != null) {
				psBuilder.put("later_back_data", callBackIntent.getData().toString());
			}
			// Flags are always stored, even when 0, unlike the optional action, type, data and
			// component fields.
			psBuilder.put("later_back_flag", String.valueOf(callBackIntent.getFlags()));

			if (callBackIntent.getComponent() != null) {
				if (!TextUtils.isEmpty(callBackIntent.getComponent().getPackageName())) {
					psBuilder.put("later_back_package", callBackIntent.getComponent().getPackageName());
				}
				if (!TextUtils.isEmpty(callBackIntent.getComponent().getClassName())) {
					psBuilder.put("later_back_class", callBackIntent.getComponent().getClassName());
				}
			}

			if (bundle != null) {
				try {
					// Checks that the later package is installed before copying extras; a
					// NameNotFoundException becomes IllegalArgumentException and no callback
					// string is stored.
					mContext.getPackageManager().getApplicationInfo(mLaterTaskItemList.get(i).mLaterTask.mLaterPackageName, 0);
					// Sets this app's class loader so bundle.get can unparcel custom values.
					bundle.setClassLoader(mContext.getClassLoader());

					String key;
					Object value;
					Iterator<String> iter = bundle.keySet().iterator();
					while (iter.hasNext()) {
						key = iter.next();
						value = bundle.get(key);
						psBuilder.put(key, value);
					}
				} catch (PackageManager.NameNotFoundException e) {
					throw new IllegalArgumentException(e.getMessage());
				}
			}
			mLaterTaskItemList.get(i).mLaterTask.mLaterCallback = psBuilder.toString();
		}
	}
	
	
	
}
