/*
 * Produces a per-install identifier from a file in the app's private files directory. The file
 * holds a timestamp: the first install time, or, on older platforms, the apk's last-modified time.
 * The first call writes the file if it is absent and caches its content in installationId; later
 * calls return the cache. id is synchronized, so concurrent first calls do not both write the
 * file.
 */
package vng.com.gtsdk.core.helper;

import encoded.strings.StringLookup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class GTInstallation {
    private static final String INSTALLATION = "M6_FIRST_INSTALLTIME";
    /**
     * Set on the first read that reaches the assignment in id and never reset.
     */
    private static String installationId = null;

    public synchronized static String id(Context context) {
        if (installationId == null) {
            File installation = new File(context.getFilesDir(), StringLookup.lookup(1012));
            try {
                if (!installation.exists())
                    writeInstallationFile(installation, context);
                installationId = readInstallationFile(installation);
            } catch (Exception e) {
                // This fallback is returned without being cached, so the next call tries the file
                // again.
                return StringLookup.lookup(1013);
            }
        }
        return installationId;
    }

    private static String readInstallationFile(File installation) {
        String sID = null;
        try {
            RandomAccessFile f = new RandomAccessFile(installation, StringLookup.lookup(1014));
            // The whole file is read into a buffer sized by its length and decoded with the
            // platform default charset.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            sID = new String(bytes);
        } catch (Exception e) {
            // Returned as a normal value, so id caches this fallback for the rest of the process.
            return StringLookup.lookup(1015);
        }

        return sID;
    }

    private static void writeInstallationFile(File installation, Context context) {
        try {
            // Exceptions below are swallowed; if one occurs after the file is opened, the file can
            // be left empty, and id then reads it as it stands on this and later launches.
            FileOutputStream out = new FileOutputStream(installation);
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // firstInstallTime needs API 9 (GINGERBREAD); older devices use the apk file's
            // modification time instead.
            String timeStamp = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                    ? installTimeFromPackageManager(pi)
                    : apkUpdateTime(context.getPackageManager(), context.getPackageName());

            out.write(timeStamp.getBytes());
            out.close();
        } catch (Exception e) {
        }
    }

    private static String installTimeFromPackageManager(PackageInfo pi) {
        String timeStamp = null;
        try {
            timeStamp = Long.toString(pi.firstInstallTime);
        } catch (Exception ex) {
        }
        return timeStamp;
    }

    private static String apkUpdateTime(PackageManager pm, String packageName) {
        String timeStamp = null;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            String sourceDir = ai.sourceDir;
            File exist = new File(sourceDir);
            timeStamp = Long.toString(exist.lastModified());
            // lastModified returns 0 for a missing file, so existence is checked to return null
            // instead of "0".
            if (!exist.exists()) {
                timeStamp = null;
            }
        } catch (Exception ex) {
        }

        return timeStamp;
    }

}
