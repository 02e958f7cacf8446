/*
 * Turns a later-task request sent by an in-house app into a LaterTaskModel, with fields taken from
 * the request extras. For call and message tasks from the listed contact and dialer packages, the
 * description and image are replaced by built-in text and icons. buildLaterCallback copies the
 * request's callback intent into a LaterCallbackData string so that the source app can be reopened
 * later. mContext, mIntent and mBundle come from the LaterHandlerBySource base.
 */
package com.teltario.task.later;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.teltario.task.R;
import com.teltario.task.utility.BitmapUtils;

public final class InHouseLaterHandler extends LaterHandlerBySource {

	public InHouseLaterHandler(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected final boolean fillModelFromBundle(LaterTaskModel model) {
    	model.mSubtitle = mBundle.getString("extra_later_subtitle");
    	// Importance defaults to 1 and task type to 0 when absent, and a missing time is stored as
    	// -1.
    	model.mImportance = mBundle.getInt("extra_later_importance", 1);
    	model.mLaterPackageName = mBundle.getString("extra_later_package_name");
    	// The source package is taken to be the requesting package itself.
    	model.mSourcePackageName = model.mLaterPackageName;
    	model.mLaterData1 = mBundle.getString("extra_later_data1");
    	model.mTaskType = mBundle.getInt("extra_later_task_type", 0);
    	model.mLaterTime = mBundle.getLong("extra_later_time", -1L);

    	// Runs before setDescription, whose call and message texts format model.mTitle.
    	applyLaterTitle(mContext, model, mBundle.getString("extra_later_title"));
   		model.mDescription = setDescription(mContext, model, mBundle);
   		model.mImage = setImage(mContext, model, mBundle);

   		return true;
	}

    private static String setDescription(Context context, LaterTaskModel model, Bundle bundle) {
    	// String.valueOf turns a null package into the text null, so the switch cannot throw and
    	// falls through to the extra.
    	switch(String.valueOf(model.mLaterPackageName)) {
    	case "com.teltario.contacts":
    	case "com.teltario.cncontacts":
    	case "com.teltario.asusincallui":
    	case "com.android.server.telecom":
    		// Only types 1 and 3 get formatted texts; any other type, or any other package, uses
    		// the supplied description.
    		if (model.mTaskType == 1) {
    			return context.getString(R.string.quick_add_call_description, model.mTitle);
    		} else if (model.mTaskType == 3) {
    			return context.getString(R.string.quick_add_sms_description, model.mTitle);
    		}
    	}
    	return bundle.getString("extra_later_description");
    }

    private static byte[] setImage(Context context, LaterTaskModel model, Bundle bundle) {
    	switch(String.valueOf(model.mLaterPackageName)) {
    	case "com.teltario.contacts":
    	case "com.teltario.cncontacts":
    	case "com.teltario.asusincallui":
    	case "com.android.server.telecom":
    		if (model.mTaskType == 1) {
    			// The drawable must be a BitmapDrawable for this cast; its bitmap is stored as PNG
    			// bytes.
    			return BitmapUtils.toPngBytes(((BitmapDrawable)
						ActivityCompat.getDrawable(context,
								R.drawable.asus_phone)).getBitmap());
    		} else if (model.mTaskType == 3) {
    			return BitmapUtils.toPngBytes(((BitmapDrawable)
						ActivityCompat.getDrawable(context,
								R.drawable.asus_message)).getBitmap());
    		}
    	}
    	return bundle.getByteArray("extra_later_image");
    }

    @Override
	protected final void buildLaterCallback(LaterTaskModel model) {
    	Intent callBackIntent = mIntent.getParcelableExtra("extra_later_callback");
    	if (callBackIntent != null) {
    		LaterCallbackData cData = new LaterCallbackData();
    		// tag is static, so this sets it on the class for every instance, not only on cData.
    		LaterCallbackData.tag = model.mSourcePackageName;
    		if (!TextUtils.isEmpty(callBackIntent.getAction())) {
    			cData.put("later_back_action", callBackIntent.getAction());
    		}
    		if (!TextUtils.isEmpty(callBackIntent.getType())) {
    			cData.put("later_back_type", callBackIntent.getType());
    		}
    		if (callBackIntent.getData() != null) {
    			cData.put("later_back_data", callBackIntent.getData().toString());
    		}
    		// Flags are always stored, even when zero, while action, type, data and component
    		// parts are stored only when present.
    		cData.put("later_back_flag", String.valueOf(callBackIntent.getFlags()));
    		ComponentName component = callBackIntent.getComponent();
            if (component != null) {
                if (!TextUtils.isEmpty(component.getPackageName())) {
                	cData.put("later_back_package", component.getPackageName());
                }
                if (!TextUtils.isEmpty(component.getClassName())) {
                	cData.put("later_back_class", component.getClassName());
                }
            }
            Bundle callExtras = callBackIntent.getExtras();
            if (callExtras != null) {
            	// Read with this app's own class loader: the source app's code is never loaded here
            	callExtras.setClassLoader(mContext.getClassLoader());
            	for (String key : callExtras.keySet()) {
            		// Each extra is put under its own key, after the fixed later_back_ fields.
            		cData.put(key, callExtras.get(key));
            	}
            }
            // The model keeps only the string form; without a callback intent, mLaterCallback is
            // left untouched.
            model.mLaterCallback = cData.toString();
        }
	}
}
