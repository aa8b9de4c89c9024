/*
 * Device and install helpers for logging and identification: screen size, a device listing string,
 * a display name, the app version code and a device identifier. The identifier chain tries the
 * InstanceID, then a cached advertising id, then a random UUID, so it never returns empty, but the
 * UUID fallback differs on every call that reaches it. AdId is filled only by the background
 * thread that fetchAdId starts, so getIID sees it only after that thread has stored a value.
 */
package vng.com.gtsdk.core.helper;

import encoded.strings.StringLookup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.iid.InstanceID;

import java.util.UUID;

import vng.com.gtsdk.core.MainActivity;

public class DeviceUtil {
    @SuppressWarnings("deprecation")
    public static String getScreenResolutionForLog(Context context) {
        // Reads the default display's metrics and joins width and height with a separator from the
        // lookup table.
        Display display = ((WindowManager) context.getSystemService(StringLookup.lookup(156))).getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        return width + StringLookup.lookup(157) + height;
    }

    /**
     * Empty until fetchAdId's thread stores a value, and it stays empty if that lookup throws.
     */
    static String AdId = "";

    /**
     * The advertising id lookup blocks, so it runs on a new thread; its result goes to AdId, and
     * errors are only printed.
     */
    private static void fetchAdId(final Context ctx) {
        final Runnable r = new Runnable() {
            public void run() {
                try {
                    AdId = AdvertisingIdClient.getAdvertisingIdInfo(ctx).getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * Returns the InstanceID id, else the cached advertising id, else empty. An exception from
     * InstanceID also yields empty, without looking at AdId.
     */
    public static String getIID(Context ctx) {
        String iid = "";
        try {
            iid = InstanceID.getInstance(ctx).getId();
            if (TextUtils.isEmpty(iid)) {
                if (!TextUtils.isEmpty(AdId)) {
                    iid = AdId;
                } else {
                    iid = "";
                }
            }
        } catch (Exception ex) {
            iid = "";
        }

        return iid;
    }

    /**
     * Returns a string that consists of a concatenation
     * of device info fields.
     * Does not require special permission.
     */
    public static String getDeviceListing() {
        StringBuilder sb = new StringBuilder();
        sb.append(StringLookup.lookup(148)).append(android.os.Build.PRODUCT)
                .append(StringLookup.lookup(149)).append(android.os.Build.MANUFACTURER)
                .append(StringLookup.lookup(150)).append(android.os.Build.BRAND)
                .append(StringLookup.lookup(151)).append(android.os.Build.DEVICE)
                .append(StringLookup.lookup(152)).append(android.os.Build.MODEL)
                .append(StringLookup.lookup(153)).append(android.os.Build.HARDWARE)
                .append(StringLookup.lookup(154)).append(android.os.Build.FINGERPRINT);
        return sb.toString();
    }

    /**
     * Returns the consumer friendly device name
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. For example, manufacturer "abc" with model "abc x1" gives
        // "Abc X1", while model "z9" gives "Abc", the separator, then "z9" with the model left as
        // it is.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + StringLookup.lookup(155) + model;
        }
    }


    /**
     * Uppercases the first letter of each whitespace-separated word and leaves every other
     * character as it is. Non-letters keep the flag set, so "9abc" becomes "9Abc". Null or empty
     * input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * @return version code of the current app package
     */
    public static int getAppVersion() {
        try {
            // Reads through MainActivity.currentActivity rather than a passed Context, so that
            // static must be set before this runs; NameNotFoundException is rethrown unchecked.
            PackageInfo packageInfo = MainActivity.currentActivity.getPackageManager().getPackageInfo(MainActivity.currentActivity.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(StringLookup.lookup(147) + e);
        }
    }

    public static String getUniqueDeviceID(Context ctx) {
        String deviceId = "";

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getIID(ctx);
        }

        // A random UUID is the last resort; it is not stored here, so each call that reaches it
        // returns a different id.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }

        return deviceId;
    }

    public static String getUniqueDeviceIDMarshmallow(Context ctx) {
        // If getIID is empty, getUniqueDeviceID calls getIID again before falling back to a UUID.
        String deviceId = getIID(ctx);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getUniqueDeviceID(ctx);
        }

        return deviceId;
    }
}
