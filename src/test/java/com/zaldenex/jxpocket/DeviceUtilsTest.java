/*
 * Checks DeviceUtils' permission states, its jump to the settings screen and its screen
 * brightness, plus MemoryHelper's memory reading, on a Robolectric activity. The class-wide shadow
 * makes the package manager answer permission checks from what the test granted. A permission is
 * therefore refused until grantPermissions is called. Permission states are 1 for granted, 0 for
 * asked now and -1 for refused without asking. A flag kept in the Permission shared preferences
 * tells the first ask from later ones.
 */
package com.zaldenex.jxpocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Debug;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceUtilsTest.ShadowUserChoicePackageManager.class)
public class DeviceUtilsTest {
    /**
     * setup() resumes the activity, so it can request permissions and start other activities.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Robolectric's package manager grants the app every permission it asks for; this one answers
     * what the user chose, as the app's own permission check (shadowOf(app).grantPermissions) does.
     */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class ShadowUserChoicePackageManager extends ShadowApplicationPackageManager {
        @Implementation
        protected int checkPermission(String permName, String pkgName) {
            // Delegates to the application's own check, which reflects grantPermissions, so every
            // permission starts refused.
            return RuntimeEnvironment.getApplication().checkSelfPermission(permName);
        }
    }

    /** The process memory the platform reports: Robolectric's ActivityManager has none. */
    @Implements(ActivityManager.class)
    public static class ShadowMemoryActivityManager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // 30720 + 20480 = 51200 KB of private dirty memory, which MemoryHelper reports as
            // 51200 / 1024 = 50.0 MB.
            info.dalvikPrivateDirty = 30720;
            info.nativePrivateDirty = 20480;
            return new Debug.MemoryInfo[] { info };
        }
    }

    @Test
    public void micPermissionIsAskedOnceThenRefusedForGood() {
        // On the first ask the state is 0 and RECORD_AUDIO is requested.
        assertEquals(0, DeviceUtils.getPermissionStateForMic(activity));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The request stores false under the permission's name, marking it as already asked.
        assertEquals(false, activity.getSharedPreferences("Permission", 0).getBoolean(Manifest.permission.RECORD_AUDIO, true));
        // Asked before, with no rationale to show: -1.
        assertEquals(-1, DeviceUtils.getPermissionStateForMic(activity));
        // Once the platform says a rationale should be shown, the state goes back to 0.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        assertEquals(0, DeviceUtils.getPermissionStateForMic(activity));
    }

    @Test
    public void storagePermissionStates() {
        assertEquals(0, DeviceUtils.getPermissionStateForWriteStorage(activity));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(-1, DeviceUtils.getPermissionStateForWriteStorage(activity));
        // Granting through the application changes what the shadow package manager answers, so the
        // state becomes 1.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(1, DeviceUtils.getPermissionStateForWriteStorage(activity));
    }

    @Test
    public void jumpsToTheAppsPermissionSettings() {
        // The call reports true and leaves an app-details settings intent for this package.
        assertTrue(DeviceUtils.jumpToPermissionSettingApp(activity));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getData().toString());
    }

    @Test
    public void brightnessFollowsTheSystemUntilTheWindowSetsIt() {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        // The system value is on a 0-255 scale, so 102 / 255 = 0.4.
        assertEquals(0.4f, DeviceUtils.getScreenBrightness(activity), 0.0001f);
        assertTrue(DeviceUtils.setScreenBrightness(activity, 0.75f));
        // The window attribute is applied through the main looper, so the looper is idled before
        // it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(0.75f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // Once the window has its own brightness, that value is returned instead of the system
        // one.
        assertEquals(0.75f, DeviceUtils.getScreenBrightness(activity), 0f);
    }

    @Test
    @Config(shadows = ShadowMemoryActivityManager.class)
    public void memoryIsTheProcessPrivateDirtyInMegabytes() {
        assertEquals(50.0f, MemoryHelper.GetMemory(activity), 0f);
    }

    @Test
    public void memoryThatCannotBeReadGivesMinusOne() {
        // The default ActivityManager gives no usable reading, and -1 is what the helper returns
        // then.
        assertEquals(-1f, MemoryHelper.GetMemory(activity), 0f);
    }
}
