/*
 * Wraps android.util.Log, adding the prefix "Sensorapi->" to each tag. Messages are dropped unless
 * debug flags allow them. The flags are read from system properties when the class loads and are
 * read again only when reloadDebugFlag is called.
 */
package com.teltario.sensorapi.utility;

import android.os.SystemProperties;
import android.util.Log;

public class MyLog {
	/**
	 * An unset property defaults to 5, so logging is on unless the property is 0 or lower and the
	 * build is not debuggable. A value of 0 on a debuggable build still logs.
	 */
	public static boolean DEBUG = ((SystemProperties.getInt(
			"persist.asussensor.debug", 5) > 0 ) 
			|| ( 1 == SystemProperties.getInt("ro.debuggable",0) ));
	/**
	 * Set only when the property equals exactly 5, which includes the unset default. A value of 3
	 * allows d, i, w and e but not v, and ro.debuggable has no effect here.
	 */
	public static boolean DEBUG_V = ((SystemProperties.getInt(
			"persist.asussensor.debug", 5) == 5 ));
	public static final String LOG_TAG = "Sensorapi->";
	
	public static void d(String tag,String msg) {
		if ( DEBUG ) {
			Log.d(LOG_TAG + tag, msg );
		}
	}
	
	public static void i(String tag,String msg) {
		if ( DEBUG ) {
			Log.i(LOG_TAG + tag, msg );
		}
	}
	
	public static void w(String tag,String msg) {
		if ( DEBUG ) {
			Log.w(LOG_TAG + tag, msg );
		}
	}
	
	public static void e(String tag,String msg) {
		if ( DEBUG ) {
			Log.e(LOG_TAG + tag, msg );
		}
	}

	public static void v(String tag,String msg) {
		if ( DEBUG_V ) {
			Log.v(LOG_TAG + tag, msg );
		}
	}

	/**
	 * Property changes are not watched, so this must be called after one for the new value to take
	 * effect.
	 */
	public static void reloadDebugFlag () {
		DEBUG = ((SystemProperties.getInt(
				"persist.asussensor.debug", 5) > 0 ) 
				|| ( 1 == SystemProperties.getInt("ro.debuggable",0) ));
		
		DEBUG_V = ((SystemProperties.getInt(
				"persist.asussensor.debug", 5) == 5 ));
	}

}
