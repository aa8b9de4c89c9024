/*
 * Gives public names to five native functions in a library that the static block loads when the
 * class is first used. Each wrapper passes its arguments straight to the matching native method
 * and returns the string it gives back, with no checks or caching in Java.
 */
package vng.com.gtsdk.core.helper;

import strings.lookup.StringLookup;

public class NativeKeys {
    static {
        // Runs before any native method can be called; if the library cannot be loaded, class
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary(StringLookup.lookup(478));
    }

    private static native String b(final String[] keys);

    private static native String c(final String param);

    private static native String a(final String param);

    private static native String f(final String param, final String salt);

    private static native String latencyKey();

    public static String buildKey(final String[] keys) {
        return b(keys);
    }

    public static String encodeValue(final String param) {
        return c(param);
    }

    public static String deriveKey(final String param) {
        return a(param);
    }

    public static String deriveKeyWithSalt(final String param, final String salt) {
        return f(param, salt);
    }

    public static String getLatencyKey() {
        return latencyKey();
    }
}
