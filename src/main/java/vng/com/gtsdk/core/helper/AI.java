/*
 * Thin Java front for native routines (request signing, a string transform and a latency key), all
 * served by one native library that is loaded when the class is first initialised.
 */
package vng.com.gtsdk.core.helper;

import encoded.strings.StringLookup;

public class AI {
    // Loads the native library backing the native methods below.
    static {
        System.loadLibrary(StringLookup.lookup(393));
    }

    public static String sign(String[] inputs) {
        return yml(inputs);
    }

    private static native String yml(String[] params);

    public static native String prt(String msg);

    public static String getLatencyKey() {
        return latencyKey();
    }

    private static native String latencyKey();
}
