/*
 * Wraps android.util.Log at four levels, each taking a tag owner as an object, a string or an
 * exception. Every call is skipped unless IS_LOG_ENABLE is true, which is fixed once when the
 * class loads by reading a manifest metadata flag through getMetadata.
 */
package vng.com.gtsdk.core.helper;

import strings.lookup.StringLookup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Log {
	
	public static final String TAG = "GTSDK_LOG";
	/**
	 * Computed once at class initialization, so the flag must be in the manifest before the first
	 * Log use, and a change at runtime has no effect.
	 */
	public static final boolean IS_LOG_ENABLE = getConfigRelease();

	
	
	public static void d(Object cls,String msg) {
		if (IS_LOG_ENABLE) {
			// The tag is the caller object's runtime class name, or a fixed lookup string when the
			// object is null.
			android.util.Log.d(cls != null ? cls.getClass().getName() : StringLookup.lookup(366), msg);
		}
	}
	public static void d(Object cls,Exception ex) {
		if (IS_LOG_ENABLE) {
			// The exception's message becomes the log text and the exception itself is passed on,
			// so the stack trace is printed too.
			android.util.Log.d(cls != null ? cls.getClass().getName() : StringLookup.lookup(365), ex.getMessage(), ex);
		}
	}
	public static void d(String cls,String msg) {
		if (IS_LOG_ENABLE) {
			android.util.Log.d(cls != null ? cls: StringLookup.lookup(367), msg);
		}
	}
	
	public static void e(Object cls,String msg) {
		if (IS_LOG_ENABLE) {
			android.util.Log.e(cls != null ? cls.getClass().getName() : StringLookup.lookup(369), msg);
		}
	}
	public static void e(Object cls,Exception ex) {
		if (IS_LOG_ENABLE) {
			android.util.Log.e(cls != null ? cls.getClass().getName() : StringLookup.lookup(368), ex.getMessage(), ex);
		}
	}
	public static void e(String cls,String msg) {
		if (IS_LOG_ENABLE) {
			android.util.Log.e(cls != null ? cls: StringLookup.lookup(370), msg);
		}
	}
	
	public static void i(Object cls,String msg) {
		if (IS_LOG_ENABLE) {
			android.util.Log.i(cls != null ? cls.getClass().getName() : StringLookup.lookup(373), msg);
		}
	}
	public static void i(Object cls,Exception ex) {
		if (IS_LOG_ENABLE) {
			android.util.Log.i(cls != null ? cls.getClass().getName() : StringLookup.lookup(372), ex.getMessage(), ex);
		}
	}
	public static void i(String cls,String msg) {
		if (IS_LOG_ENABLE) {
			android.util.Log.i(cls != null ? cls: StringLookup.lookup(374), msg);
		}
	}
	
	public static void w(Object cls,String msg) {
		if (IS_LOG_ENABLE) {
			android.util.Log.w(cls != null ? cls.getClass().getName() : StringLookup.lookup(376), msg);
		}
	}
	public static void w(Object cls,Exception ex) {
		if (IS_LOG_ENABLE) {
			android.util.Log.w(cls != null ? cls.getClass().getName() : StringLookup.lookup(375), ex.getMessage(), ex);
		}
	}
	public static void w(String cls,String msg) {
		if (IS_LOG_ENABLE) {
			android.util.Log.w(cls != null ? cls: StringLookup.lookup(377), msg);
		}
	}

	/**
	 * Logging is on only when the metadata value is exactly 1. An empty or missing value gives
	 * false, and a non-numeric value makes Integer.parseInt throw.
	 */
	public static boolean getConfigRelease(){
		String isReleaseString = getMetadata(Utils.getActivity(), StringLookup.lookup(371));
		if(isReleaseString != null && !isReleaseString.isEmpty() && Integer.parseInt(isReleaseString) == 1){
			return true;
		}
		return false;
	}

	public static String getMetadata(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			if (ai.metaData != null) {
				Object value = ai.metaData.get(key);
				// A number in the manifest (android:value="1") is stored as an Integer.
				return value instanceof Integer ? value.toString() : ai.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// fall back to the empty value below
		}

		return "";
	}
}
