/*
 * Static helpers that take the caller's Activity and report or change its runtime permission
 * state, window brightness and app settings page. The two permission checks share a private
 * "Permission" preferences file, where a per-permission flag is read by
 * getPermissionRequireFirstTime and cleared by setPermissionRequireFirstTime. Reading brightness
 * prefers the window's own override and falls back to the system setting, while setting it only
 * changes the window. When a check returns -1, jumpToPermissionSettingApp opens the page where the
 * user can grant the permission by hand.
 */
package com.zaldenex.jxpocket;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class DeviceUtils {
	public static boolean jumpToPermissionSettingApp(final Activity activity) {
		Log.d("Unity", "跳转到应用权限设置.");
		// Opens the system details page for this package; startActivity throws if nothing handles
		// the intent, and the method always returns true otherwise.
		Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
		localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		activity.startActivity(localIntent);
		return true;
	}

	/**
	 * 获得是否为第一次申请权限.
	 * 
	 * @param paramActivity
	 * @param permissionName
	 * @return true：第一次申请，false：后续申请
	 */
	private static boolean getPermissionRequireFirstTime(Activity paramActivity, String permissionName) {
		// A permission never recorded defaults to true, so the first call for each name reports a
		// first request.
		return paramActivity.getSharedPreferences("Permission", Context.MODE_PRIVATE).getBoolean(permissionName, true);
	}

	/**
	 * 申请麦克风权限.
	 * @param paramActivity 当前Activity.
	 * @return -1：不再提醒，用户手动设置，0：不允许，需要处理，1：允许.
	 */
	public static int getPermissionStateForMic(Activity paramActivity) {
		int result;
		// Below API 23 permissions are granted at install, so the runtime request calls below are
		// only reached on 23 and later.
		if (paramActivity.getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, paramActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			result = 1;
		} else if (paramActivity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
			paramActivity.requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 1);
			result = 0;
		} else if (getPermissionRequireFirstTime(paramActivity, Manifest.permission.RECORD_AUDIO)) {
			setPermissionRequireFirstTime(paramActivity, Manifest.permission.RECORD_AUDIO);
			paramActivity.requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 1);
			result = 0;
		} else {
			// Not granted, no rationale and already asked once, so the dialog will not show and
			// the user must use the settings page.
			result = -1;
		}
		return result;
	}

	/**
	 * Same three-way logic and return codes as getPermissionStateForMic, applied to external
	 * storage writes with its own preference key.
	 */
	public static int getPermissionStateForWriteStorage(Activity paramActivity) {
		int result;
		if (paramActivity.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, paramActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			result = 1;
		} else if (paramActivity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			paramActivity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
			result = 0;
		} else if (getPermissionRequireFirstTime(paramActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			setPermissionRequireFirstTime(paramActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			paramActivity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
			result = 0;
		} else {
			result = -1;
		}
		return result;
	}

	public static float getScreenBrightness(Activity paramActivity) {
		float screenBrightness = paramActivity.getWindow().getAttributes().screenBrightness;
		// The -1 sentinel means the window follows the system brightness instead of its own value.
		if (screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
			// The system value runs 0 to 255, so 128 gives about 0.502 and a missing setting gives
			// the default 255, i.e. 1.0.
			screenBrightness = getSystemBrightness(paramActivity) / 255.0F;
		}
		Log.d("Unity", "获取屏幕亮度 " + screenBrightness);
		return screenBrightness;
	}

	private static int getSystemBrightness(Activity paramActivity) {
		return Settings.System.getInt(paramActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/**
	 * 设置当前屏幕的亮度.
	 * 
	 * @param activity
	 * @param brightness
	 * @return Boolean
	 */
	public static boolean setScreenBrightness(final Activity activity, final float brightness) {
		Log.d("Unity", "设置屏幕亮度 " + brightness);
		// Window attributes are changed on the UI thread, so the change is posted and true is
		// returned before it takes effect.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Window window = activity.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				// Takes 0 to 1 for a fixed level; -1 returns the window to the system brightness.
				params.screenBrightness = brightness;
				window.setAttributes(params);
			}
		});
		return true;
	}

	/**
	 * 写入是否为第一次或后续申请权限.
	 * 
	 * @param paramActivity
	 * @param permissionName
	 */
	private static void setPermissionRequireFirstTime(Activity paramActivity, String permissionName) {
		SharedPreferences.Editor editor = paramActivity.getSharedPreferences("Permission", Context.MODE_PRIVATE).edit();
		editor.putBoolean(permissionName, false);
		// commit writes synchronously, so the flag is stored before the permission request that
		// follows it.
		editor.commit();
	}
}
