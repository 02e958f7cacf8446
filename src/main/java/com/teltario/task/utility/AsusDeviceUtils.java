package com.teltario.task.utility;

import android.content.Context;
import android.os.Build;

import com.teltario.task.reflect.SystemProperties;

import java.util.Locale;

public final class AsusDeviceUtils {
	/**
	 * System properties are read once, when the class loads.
	 */
	public static final String SYSPROP_ASUS_SKU = SystemProperties.get("ro.build.asus.sku");
	public static final String SYSPROP_ASUS_VERSION = SystemProperties.get("ro.build.asus.version");
	
	public static final String SYSPROP_BUILD_PRODUCT = SystemProperties.get("ro.build.product");
	public static final String SYSPROP_PRODUCT_DEVICE = SystemProperties.get("ro.product.device");
	
	public static final String contactName = SystemProperties.get("ro.contact.name");
	
	/**
	 * Process-lifetime flag; it resets to true when the process restarts.
	 */
	private static boolean ctaRemindEnabled = true;
	/**
	 * Returns true if the device brand matches the vendor, or if the
	 * manufacturer matches it on a device that is not Google-branded.
	 */
	public static boolean checkAsusDevice(){
        return (Build.BRAND.equalsIgnoreCase("asus"))
                || (Build.MANUFACTURER.equalsIgnoreCase("asus") && !Build.BRAND.equalsIgnoreCase("google"));
	}
	
	/**
	 * Returns true if the device SKU is ATT.
	 */
	public static boolean checkATTSku() {
	    return matchesSku("ATT");
	}
	
	public static boolean checkCnSku() {
	    // This is a case-insensitive prefix match, so a SKU such as "CMCC_X" or "cn1" counts as
	    // CN.
	    return matchesSku("CN", "CTA", "CUCC", "CMCC");
	}

	/**
     * Returns true if the device SKU is VZW.
     */
    public static boolean checkVzwSku() {
        return matchesSku("VZW");
    }

    /**
     * Returns true if the contacts app set in the system properties is the cn contacts app.
     */
    public static boolean checkCnContactsApp() {
        return contactName.toLowerCase(Locale.US).startsWith("com.teltario.cncontacts");
    }
	
	private static boolean matchesSku(final String... skus) {
        boolean match = false;
        
        for(String sku : skus) {
            // Locale.US keeps lowercasing independent of the device locale.
            if(SYSPROP_ASUS_SKU.toLowerCase(Locale.US).startsWith(sku.toLowerCase(Locale.US))) {
                match = true;
                break;
            }
        }
        return match;
    }
	
	public static void disableCtaRemind(boolean disable){
    	ctaRemindEnabled = false;
    }
    
    public static boolean shouldShowCtaDialog(Context context){
    	// The dialog shows only on a CN SKU, while the "cta_dialog_remind" preference is not false
    	// (default true) and the in-memory flag is still set.
    	boolean remind = PreferenceHelper.getBoolean(context, "cta_dialog_remind", true);
    	return checkCnSku() && (remind) && ctaRemindEnabled;
    }
}
