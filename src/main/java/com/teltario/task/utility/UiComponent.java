package com.teltario.task.utility;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Base for entries defined in features.xml. It holds an id and optional extra data.
 */
public abstract class UiComponent {
	// Version key and default, used in the preferences and in features.xml
	public final static int PREF_VERSION_DEFAULT = -1;
	public final static String PREF_VERSION_KEY = "version";

	// Attribute names used in features.xml
	protected final static String TAG_KEY = "resourceType";
	protected final static String ID_KEY = "resourceId";
	protected final static String PARENT_KEY = "parentId";
	protected final static String EXTRA_DATA_KEY = "extraData";

	// Constant expressions recognized by this class
	private final static String EXTRA_DATA_NO_CN = "NON-CN-SKU";

	// Constant values used in features.xml
	public final static String TYPE_MENU_NAME = "menu_name";
	public final static String TYPE_PREFERENCE_KEY = "preference_key";

	protected final String mId; // ID of the element
    protected String extraData;
	
	protected UiComponent(String id, String extraData) {
		// Empty strings are stored as null, so the checks below only have to test isEmpty or null.
		mId = TextUtils.isEmpty(id) ? null : id; 
		this.extraData = TextUtils.isEmpty(extraData) ? null : extraData;
	}
	
	protected UiComponent(XmlResourceParser xml) {
	    // Reads the plain "id" attribute; UiGroup builds its id from type and id instead.
	    this(xml.getAttributeValue(null, "id"), xml.getAttributeValue(null, EXTRA_DATA_KEY));
	}
	
	public final String getId() {
	    return mId;
	}
	
	public boolean isValid() {
	    // Non-empty ID, and not restricted to non-CN SKUs on a CN SKU
	    return !(TextUtils.isEmpty(mId))
	            && !(extraData != null && extraData.contains(EXTRA_DATA_NO_CN) && AsusDeviceUtils.checkCnSku());
	}
	
	public abstract boolean isEnabled(final JSONObject prefs);
	
	protected static void updateParentGroup(Context context, JSONObject prefs, String groupKey, String childId, boolean isEnabled) {
		if (!TextUtils.isEmpty(groupKey)) {
		    // getComponents may trigger loading. During migration the map is already non-null, so
		    // this does not reload.
		    final UiComponent comp = FeatureHighlightManager.getComponents(context).get(groupKey);
	        if (comp instanceof UiGroup) {
	            ((UiGroup)comp).setFeatureInGroup(context, prefs, childId, isEnabled);
	        }
		}
	}
	
	protected static String validateKey(String key) {
	    // Example: "menu_name/settings" is kept, but "settings" and "a/b/c" give null. split drops
	    // trailing empties, so "a/" is rejected while "/b" is kept.
	    return (key != null && key.split("/").length == 2) ? key : null;
	}
	
	/**
	 * This method returns a string representation of the object that
	 * comprises the class name, followed by a space and the 
	 * ID of the object, if any.
	 * Example: "UiGroup <No ID>"
	 */
	@Override
	public String toString() {
	    return getClass().getSimpleName() + " " +
	            (TextUtils.isEmpty(mId) ? "<No ID>" : mId);
	}
}
