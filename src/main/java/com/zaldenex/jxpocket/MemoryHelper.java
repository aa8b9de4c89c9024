/*
 * Reports the current process's private dirty memory in megabytes, or -1 when the query fails.
 */
package com.zaldenex.jxpocket;

import android.app.Activity;
import android.app.ActivityManager;

public class MemoryHelper {
	/**
	 * 获取当前Activity所在进程的内存.
	 * 
	 * @param activity
	 * @return >0：占用内存，-1：获取异常
	 */
	public static float GetMemory(Activity activity) {
		float result = -1;
		try {
			int pid = android.os.Process.myPid();
			ActivityManager activityManager = (ActivityManager)activity.getSystemService(Activity.ACTIVITY_SERVICE);
			android.os.Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[] { pid });
			android.os.Debug.MemoryInfo pidInfo = memoryInfo[0];
			// The value is in kilobytes, so 51200 kB becomes 50.0 MB.
			result = pidInfo.getTotalPrivateDirty() / 1024.0f;
		} catch (Exception e) {
		}
		// Any exception leaves the initial -1 in place.
		return result;
	}
}
