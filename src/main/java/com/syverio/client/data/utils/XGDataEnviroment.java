/*
 * Collects device and app facts for the data reports: ids, package and version, screen size, time
 * zone and country. Every call that uses the context needs XGInfo.init to have run first.
 */
package com.syverio.client.data.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

import java.util.Locale;
import java.util.TimeZone;

/**
 * What the data head tells of this device and app; reads the context that XGInfo.init keeps.
 */
public class XGDataEnviroment {

	public static String getDeviceId() {
		return XGInfo.getXGDeviceId();
	}

	/** the install's UUID, which is also its device id */
	public static String getUUID() {
		return XGInfo.getXGDeviceId();
	}

	public static String getAndroidId() {
		// ANDROID_ID is fixed per device, and on newer Android versions it also differs by app
		// signing key.
		return Settings.Secure.getString(XGInfo.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getSerial() {
		// On recent Android versions ordinary apps read "unknown" here.
		return Build.SERIAL;
	}

	public static String getPackageName() {
		return XGInfo.getContext().getPackageName();
	}

	public static String getAppVersion() {
		PackageInfo info = getPackageInfo();
		// null when the package info could not be read.
		return info == null ? null : info.versionName;
	}

	public static int getAppVersionCode() {
		PackageInfo info = getPackageInfo();
		// 0 when the package info could not be read.
		return info == null ? 0 : info.versionCode;
	}

	public static String getScreenSize() {
		DisplayMetrics metrics = XGInfo.getContext().getResources().getDisplayMetrics();
		// Width comes first in the current orientation, e.g. "1080x2340" in portrait, so the two
		// numbers swap when the screen rotates.
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public static String getClientTimeZoneId() {
		// Taken at call time, so a change of time zone shows at the next call.
		return TimeZone.getDefault().getID();
	}

	public static String getClientCountry() {
		// A two-letter code, or "" when the default locale has no country.
		return Locale.getDefault().getCountry();
	}

	private static PackageInfo getPackageInfo() {
		Context context = XGInfo.getContext();
		try {
			// Flags 0 asks only for the basic package info, which is enough for the version
			// fields.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			XGLog.w("get package info failed" + e);
			return null;
		}
	}
}
