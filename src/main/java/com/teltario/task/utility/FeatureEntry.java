/*
 * Describes one highlightable feature read from a features XML element: the version it was
 * introduced in, the type/id keys of the UI elements it covers, and their parent groups. It is
 * enabled while its ID is a key in the preferences JSON, and changing that state also updates each
 * parent group.
 */
package com.teltario.task.utility;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeatureEntry extends UiComponent {

	private final int version; // Version that the feature is first introduced in
	private final HashSet<String> uiElementKeys = new HashSet<String>();
	private final HashSet<String> parentKeys = new HashSet<String>();
	
	public FeatureEntry(XmlResourceParser parser) {
    	super(parser);
    	
    	// A missing version attribute gives PREF_VERSION_DEFAULT (-1), which isValid then rejects.
    	version = parser.getAttributeIntValue(null, PREF_VERSION_KEY, PREF_VERSION_DEFAULT);
	}
	
	public final int getVersion() {
	    return version;
	}
	
	public final void addUiElement(String type, String id, String parentId) {
	    // Key is "type/id", so "menu_name" and "sync" give "menu_name/sync"; if either part is
	    // empty the key is null and the element, parent included, is skipped.
	    final String key = FeatureHighlightManager.buildKey(type, id);
	    if (!TextUtils.isEmpty(key)) {
            uiElementKeys.add(key);
            // The parent must split into exactly two parts on "/": "menu_name/more" is kept and
            // "more" is dropped.
            final String parentKey = validateKey(parentId);
            if (!TextUtils.isEmpty(parentKey)) {
                parentKeys.add(parentKey);
            }
	    }
	}
	
	public final HashSet<String> getUiElementKeys() {
	    return uiElementKeys;
	}
	
	@Override
    public final boolean isValid() {
        // Default requirements plus valid version number
	    return super.isValid() && (version > 0);
    }

    @Override
	public final boolean isEnabled(final JSONObject prefs) {
	    return prefs != null && isValid() && prefs.has(mId);
	}
    
    public final void applyToPrefs(Context context, JSONObject prefs, boolean isEnabled) {
        if (prefs == null) {
            prefs = new JSONObject();
        } 

        if (isEnabled) {
            try {
                prefs.put(mId, 1);
            } catch (JSONException e) {	// Hard to imagine
            }
        } else {
            prefs.remove(mId);
        }
        
        // Parents are kept in a set, so a group shared by several of this feature's elements is
        // updated once.
        for (String key : parentKeys) {
           updateParentGroup(context, prefs, key, mId, isEnabled);
        }
    }
}
