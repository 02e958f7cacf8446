/*
 * Offsets activity content below the status bar. A spacer TextView is sized to the status bar
 * height, sometimes plus the action bar height. The wrap methods put the spacer and the content in
 * a vertical ColorfulLinearLayout and make the status bar translucent if the theme has not
 * already. Spacer and container are looked up by ID first and reused when they are already in the
 * activity.
 */
package com.teltario.task.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.commonui.colorful.ColorfulLinearLayout;
import com.teltario.task.R;

public final class StatusBarLayoutHelper {	
	
	/**
	 * Looks up the platform attribute by name; an unknown attribute gives false, otherwise the
	 * theme's resolved value is true when its data is non-zero.
	 */
	public static boolean isTranslucentStatusBar(Context ctxt){
		int styledAttrsId = ctxt.getResources().getIdentifier("windowTranslucentStatus", "attr", "android");
        if(styledAttrsId > 0){
			TypedValue value = new TypedValue();
			Resources.Theme theme = ctxt.getTheme();
			theme.resolveAttribute(styledAttrsId, value, true);
			return value.data != 0;
        }
        return false;
	}
	
	/**
	 * Only resizes an existing spacer and does nothing if none is found; with a 63 px status bar
	 * and a 147 px action bar it sets 210 px.
	 */
	public static void applyStatusBarAndActionBarPadding(Activity activity){
		TextView tv = (TextView) activity.findViewById(R.id.colorful_textview);
		if (tv != null) {
			int statusBarHeight = getStatusBarHeight(activity) + getActionBarHeight(activity);
			tv.setHeight(statusBarHeight);
		}
	}
	
	/**
	 * Same as above, but uses the status bar height alone, so the spacer does not also cover the
	 * action bar.
	 */
	public static void applyStatusBarPadding(Activity activity){
		TextView tv = (TextView) activity.findViewById(R.id.colorful_textview);
		if (tv != null) {
			int statusBarHeight = getStatusBarHeight(activity);
			tv.setHeight(statusBarHeight);
		}
	}

	/**
	 * Create a generic LinearLayout to attach the view to.
	 * @param inflatedId: layout id to inflate.
	 * @return generic LinearLayout container
	 */
	public static View wrapInflatedLayout(Activity activity, int inflatedId) {
		ColorfulLinearLayout container = getOrCreateLayout(activity);
		// Inflated with the container as parent so the root gets matching layout params, but not
		// attached, because attachToLayout adds it after clearing the container.
		View wrappedView = activity.getLayoutInflater().inflate(inflatedId, container, false);
		return attachToLayout(activity, wrappedView, container);
	}

	public static View wrapViewInLayout(Activity activity, View v) {
		ColorfulLinearLayout container = getOrCreateLayout(activity);
		return attachToLayout(activity, v, container);
	}
	
	/**
	 * Order in the container is always spacer first, then content, which is what puts the content
	 * below the status bar.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static View attachToLayout(Activity activity, View v, ColorfulLinearLayout container) {
		// Remove views left in a previously created layout.
		container.removeAllViews();

		TextView tv = (TextView) activity.findViewById(R.id.colorful_textview);
		// A new spacer is built only when none exists; a reused one keeps its current height and
		// color.
		if (tv == null) {
			tv = new TextView(activity);
			tv.setId(R.id.colorful_textview);
			int statusBarHeight = getStatusBarHeight(activity) + getActionBarHeight(activity);
			tv.setHeight(statusBarHeight);
			tv.setBackgroundColor(TaskUtils.getThemeColor(activity));
		}
		container.addView(tv);
		container.addView(v);
		
        // The flag is set only when the theme has not already made the status bar translucent.
        if(!isTranslucentStatusBar(activity)){
			activity.getWindow().setFlags(
	                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
	                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
		// Callers get the container, not the view they passed in.
		return container;
	}

	/**
	 * A container created here is not attached to anything yet; only one found by ID is already in
	 * the activity.
	 */
	private static ColorfulLinearLayout getOrCreateLayout(Activity activity) {
		ColorfulLinearLayout cl = (ColorfulLinearLayout) activity.findViewById(R.id.colorful_layout);
		if (cl == null) {
			cl = new ColorfulLinearLayout(activity);
			cl.setId(R.id.colorful_layout);
			cl.setOrientation(LinearLayout.VERTICAL);
			cl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		return cl;
	}

	private static int getStatusBarHeight(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();

		int result = 0;
		// Secondary displays get 0, so no spacer height is added there.
		if (display != null && display.getDisplayId() != Display.DEFAULT_DISPLAY) {
			return 0;
		}

		Resources resources = activity.getResources();
		// Looked up by name in the platform resources; if absent, the height stays 0.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = resources.getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private static int getActionBarHeight(Activity activity) {
		TypedValue typedValue = new TypedValue();
		Context context = activity.getBaseContext();
		// The attribute is resolved from the base context's theme, and its resource ID is then
		// converted to pixels with the activity's resources.
		context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
		
		android.content.res.Resources resources = activity.getResources(); 
		return resources.getDimensionPixelSize(typedValue.resourceId);
	}
}
