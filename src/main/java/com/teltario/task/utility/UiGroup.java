/*
 * A group of highlightable items whose state comes from its members. Its preferences entry is a
 * JSON object of member IDs, and the group is enabled while that object is non-empty. Changes pass
 * upward through parentId, so nested groups update in a chain.
 */
package com.teltario.task.utility;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class UiGroup extends UiComponent {

	private final String parentId;	
	
	public UiGroup(XmlResourceParser parser) {
    	// The ID is the "type/id" key; if either attribute is missing it is null and isValid
    	// fails.
    	super(FeatureHighlightManager.buildKey(
    	        parser.getAttributeValue(null, UiComponent.TAG_KEY),
    	        parser.getAttributeValue(null, UiComponent.ID_KEY)),
    	    parser.getAttributeValue(null, UiComponent.EXTRA_DATA_KEY));

    	parentId = validateKey(parser.getAttributeValue(null, PARENT_KEY));
	}
	
    @Override
	public final boolean isEnabled(final JSONObject prefs) {
        if ((prefs == null) || !isValid()) {
            return false;
        }

        // Group preference must be a valid JSONObject with non-empty content
        final Object val = prefs.opt(mId);
        return (val instanceof JSONObject) && (((JSONObject)val).length() > 0);  
    }
	
	protected final void setFeatureInGroup(final Context context, JSONObject prefs, final String featureId, boolean isEnabled) {
		boolean groupEnabled = true;
		if (prefs == null || TextUtils.isEmpty(featureId)) {
		    throw new IllegalArgumentException("Input preferences should not be null");
		}

		// With {"menu_name/more":{"f1":1,"f2":1}}, disabling f1 leaves {"f2":1} and the group
		// stays enabled. Disabling f2 empties it, removes the entry and reports the group
		// disabled.
		JSONObject groupContent = prefs.optJSONObject(mId);
		if (isEnabled) {    // Insert/update element
			if (groupContent == null) {
				groupContent = new JSONObject();
			}
			
			try {
	            groupContent.put(featureId, 1);
	            prefs.put(mId, groupContent);
	        } catch (JSONException exception) { // Defensive
	        	groupEnabled = false;
	        }
		} else if (groupContent != null) {  // Remove element
			groupContent.remove(featureId);
			if (groupContent.length() == 0) {
			    groupEnabled = false;
			}
			if (!groupEnabled) {	// Remove empty group
				prefs.remove(mId);
			}
		} else {
		    groupEnabled = false;
		}
		
		// This group's own ID is passed as the child, so a parent records groups as members just
		// as groups record features.
		updateParentGroup(context, prefs, parentId, mId, groupEnabled);
	}
}
