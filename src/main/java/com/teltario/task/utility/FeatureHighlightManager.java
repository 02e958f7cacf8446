package com.teltario.task.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.text.TextUtils;

import com.teltario.task.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads highlight definitions from R.xml.features once per process. Highlight state is kept as a
 * JSON string in the "feature_highlights" preference: feature id to 1, group key to an object of
 * child ids, plus "version".
 */
public class FeatureHighlightManager {
	
	private final static String TAG = FeatureHighlightManager.class.getSimpleName();
	
	// All components defined in features.xml
    private static HashMap<String, UiComponent> components;
	
	private static JSONObject loadHighlightPrefs(Context context) {
	    JSONObject prefs;

	    // Retrieve string representation of preferences from device
        String prefString = PreferenceHelper.getString(context, "feature_highlights", null /* default */);
        // A missing or empty preference starts as an empty object.
        if (TextUtils.isEmpty(prefString)) {
            TaskLog.d(TAG, "Cannot find highlight preferences; initializing a new preference set");
            prefs = new JSONObject(); // default
        } else try {	// Parse string into JSONObject
            prefs = new JSONObject(prefString); 
        } catch (JSONException exception) {	// Defensive
            // Log error
            TaskLog.e(TAG, "Failed to parse highlight preferences; initializing a new preference set instead", exception);
            // Output the original prefString just before replacing it
            TaskLog.w(TAG, "Original preference String: " + prefString);
            
            // Create an empty JSON Object to replace potentially invalid data
            prefs = new JSONObject();
        }
	    
	    return prefs;
	}
	
	private static void savePrefs(Context context, final JSONObject prefs) {
	    // Passing null removes the preference entirely instead of storing an empty object.
	    if (prefs == null) {
	        TaskLog.d(TAG, "setPreferences() called with empty preferences; clearing");
            PreferenceHelper.editor(context).remove("feature_highlights")
                    .apply(); // asynchronous
	    } else {
	        PreferenceHelper.putString(context, "feature_highlights", prefs.toString());
	    }
	}
	
	
	/**
	 * Rebuilds prefs from scratch, so only features still defined are carried over. Example:
	 * stored version 2, XML version 3. A feature with version 3 turns on; one with version 1 keeps
	 * its stored state. On first run the stored version is -1, so every valid feature is
	 * highlighted.
	 */
	private static void migrateToVersion(Context context, final int version) {
        if (version <= 0) {	// Defensive
	        throw new IllegalArgumentException("Version number must be positive");
	    }
        
	    final JSONObject prefs = loadHighlightPrefs(context);
        final int currentVersion = prefs.optInt(UiComponent.PREF_VERSION_KEY, UiComponent.PREF_VERSION_DEFAULT);
	    
	    // If the versions are equal, nothing is written.
	    if (currentVersion != version) {
	        if (currentVersion > version) {
	            TaskLog.w(TAG, "Input version number (" + version + ") is smaller than current version ("
	                    + currentVersion + "); downgrades may occur");
	        }
	        
            final JSONObject newPrefs = new JSONObject();
	        // A feature is registered once per UI element key, so it can appear here several
	        // times. Applying the same state again gives the same result.
	        for (UiComponent element : components.values()) {
	            if (element instanceof FeatureEntry) {
	                FeatureEntry feature = (FeatureEntry)element;
                    if (feature.getVersion() > currentVersion) {
                        // Feature added in new version should be highlighted by default
                        feature.applyToPrefs(context, newPrefs, true);
                    } else {
                        // Apply update to preserve status
                        feature.applyToPrefs(context, newPrefs, feature.isEnabled(prefs));
                    }
	            }
	        }
	        
	        // Set the new version number
	        try {
                newPrefs.put(UiComponent.PREF_VERSION_KEY, version);
            } catch (JSONException e) {	// Hard to imagine
            }
	        
	        savePrefs(context, newPrefs);
	    }
	}
	
	private static void registerComponent(final String key, UiComponent comp) {
        // Invalid components are skipped silently, so lookups for them return null and they are
        // never highlighted.
        if (!comp.isValid()) {
            return;
        }

	    // Add component to list
        UiComponent oldComp = components.put(key, comp);
	    // Defensive
        if (oldComp != null) {
            // loadComponents does not catch this, so it reaches the caller.
            throw new IllegalStateException("Repeated definition of UI component " + key + " detected:\n"
                    + "\tDefinition 1: " + oldComp.toString() + "\n"
                    + "\tDefinition 2: " + comp.toString());
        }
	}
	
	private static void parseUiGroup(XmlResourceParser parser) throws IOException, XmlPullParserException {
        final UiGroup group = new UiGroup(parser);
        
        // Skip to the end of the group element
        while (parser.next() != XmlResourceParser.END_TAG || !"ui_group".equals(parser.getName()));
        
        registerComponent(group.getId(), group);
	}
	
	private static void parseFeature(XmlResourceParser parser) throws IOException, XmlPullParserException {
	    final FeatureEntry feature = new FeatureEntry(parser);
	    
	    // getName can be null for text events; "ui_element".equals handles that.
	    while (parser.next() != XmlResourceParser.END_TAG || !"feature".equals(parser.getName())) {
	        if ("ui_element".equals(parser.getName())) {
	            feature.addUiElement(parser.getAttributeValue(null, UiComponent.TAG_KEY),
	                    parser.getAttributeValue(null, UiComponent.ID_KEY),
	                    parser.getAttributeValue(null, UiComponent.PARENT_KEY));
	        }
	    }
	    
	    // The feature is stored under each UI element key, not under its own id. A feature with no
	    // ui_element is never registered.
	    for (String key : feature.getUiElementKeys()) {
	        registerComponent(key, feature);
	    }
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
    private static void loadComponents(Context context) {
	    // components is assigned before parsing, so a failed or partial parse is not retried in
	    // this process.
	    if (components == null) {
	        int version = UiComponent.PREF_VERSION_DEFAULT;

	        components = new HashMap<String, UiComponent>();
	        // try-with-resources closes the parser on every path; this is what needs KITKAT.
	        try (final XmlResourceParser parser = context.getResources().getXml(R.xml.features)) {
	            int eventType;
	            while ((eventType = parser.next()) != XmlResourceParser.END_DOCUMENT) {
	                if (eventType == XmlResourceParser.START_TAG) {
	                    switch (parser.getName()) {
	                        case "features":
	                            // If the attribute is absent the version stays -1, which
	                            // migrateToVersion rejects. features.xml must declare a positive
	                            // version.
	                            version = parser.getAttributeIntValue(null, UiComponent.PREF_VERSION_KEY, UiComponent.PREF_VERSION_DEFAULT);
	                            break;
	                        case "ui_group":
	                            parseUiGroup(parser);
	                            break;
	                        case "feature":
	                            parseFeature(parser);
	                            break;
	                    }
	                }
	            }
	            
	            migrateToVersion(context, version);
	        } catch (XmlPullParserException | IOException exception) {
	            TaskLog.e(TAG, "Failed to load features from XML", exception);
            }
        }
	}
    
    public static HashMap<String, UiComponent> getComponents(Context context) {
        loadComponents(context);
        
        return components;
    }
	
	static String buildKey(String resourceType, String resourceId) {
	    // Example: ("menu_name", "add_task") gives "menu_name/add_task". If either part is empty,
	    // the result is null.
	    return (TextUtils.isEmpty(resourceType) || TextUtils.isEmpty(resourceId) ? null :
	        String.format(Locale.US, "%s/%s", resourceType, resourceId));
	}
	
	private static UiComponent findComponent(final Context context, String resourceType, String resourceId) {
	    final String key = buildKey(resourceType, resourceId);
	    if (TextUtils.isEmpty(key)) {
	        return null;
	    }
	    loadComponents(context);
	    return components.get(key);
	}
	
	/**
	 * Check if the specified UI element is to be highlighted. Always false on VZW SKUs.
	 * 
	 * @param context       The current context
	 * @param resourceType  Resource type of the target UI element, e.g. "menu_name", "preference_key"
	 * @param resourceId    Resource ID or key of the target UI element
	 * @return true if the target UI element is set to be highlighted, otherwise false
	 */
	private static boolean isComponentEnabled(final Context context, String resourceType, String resourceId) {
	    final UiComponent comp = findComponent(context, resourceType, resourceId);

	    // The VZW check comes first, so nothing is highlighted on those SKUs.
	    return (AsusDeviceUtils.checkVzwSku()? false:comp != null && comp.isEnabled(loadHighlightPrefs(context)));
	}
	
	/**
     * Check if the specified menu item is to be highlighted.
     * 
     * @param context   The current context
     * @param menuName  Resource name of the target menu item
     * @return  true if the target menu item is set to be highlighted, otherwise false
     */
    public static boolean isMenuHighlighted(final Context context, String menuName) {
        return isComponentEnabled(context, UiComponent.TYPE_MENU_NAME, menuName);
    }
    
    /**
     * Check if the specified preference item is to be highlighted.
     * 
     * @param context    The current context
     * @param prefKey   The key of the target preference item
     * @return  true if the target preference item is set to be highlighted, otherwise false
     */
    public static boolean isPreferenceHighlighted(final Context context, String prefKey) {
        return isComponentEnabled(context, UiComponent.TYPE_PREFERENCE_KEY, prefKey);
    }
    
    /**
     * Set the status of the target UI element to be either highlighted or not.
     * Only features are changed; the groups they belong to are updated along with them.
     * 
     * @param context       The current context
     * @param resourceType  The type of the target UI element, e.g. "menu_name"
     * @param resourceId    The ID of the target UI element
     * @param isEnabled     True if you want to set the component to be highlighted; otherwise, false.
     */
    private static void setHighlightState(final Context context, String resourceType, String resourceId, boolean isEnabled) {
        final UiComponent comp = findComponent(context, resourceType, resourceId);
        // Groups and unknown keys are ignored. Prefs are written only when the state actually
        // changes.
        if (comp instanceof FeatureEntry) {
            final FeatureEntry feature = (FeatureEntry)comp;
            final JSONObject prefs = loadHighlightPrefs(context);
            if (feature.isEnabled(prefs) != isEnabled) {
                feature.applyToPrefs(context, prefs, isEnabled);
                savePrefs(context, prefs);
            }
        }
    }
    
    /**
     * Turn off the highlight of a menu item. The isEnabled argument is ignored.
     * 
     * @param context   The current context
     * @param menuName  Resource name of the target menu item
     * @param isEnabled Not used
     */
    public static void setMenuHighlight(final Context context, String menuName, boolean isEnabled) {
        setHighlightState(context, UiComponent.TYPE_MENU_NAME, menuName, false);
    }
    
    /**
     * Turn off the highlight of a preference item. The isEnabled argument is ignored.
     * 
     * @param context   The current context
     * @param prefKey    Key of the target preference item
     * @param isEnabled Not used
     */
    public static void setPreferenceHighlight(final Context context, String prefKey, boolean isEnabled) {
        setHighlightState(context, UiComponent.TYPE_PREFERENCE_KEY, prefKey, false);
    }
}
