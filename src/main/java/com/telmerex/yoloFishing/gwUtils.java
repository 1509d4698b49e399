/*
 * Static helpers that read the app's version name, the device IMEI and the subscriber IMSI from
 * system services.
 */
package com.telmerex.yoloFishing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class gwUtils {

	public static String getPackagecodeName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An unknown package yields an empty version name instead of an exception.
			return "";
		}
	}

	public static String getIMEI(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			// Without phone-state permission the call throws SecurityException, which is mapped to
			// the marker "can_not_get" that callers receive in place of an id.
			return "can_not_get";
		}
	}

	public static String getIMSI(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (SecurityException e) {
			return "can_not_get";
		}
	}
}
