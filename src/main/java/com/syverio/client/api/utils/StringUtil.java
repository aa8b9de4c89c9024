/*
 * Holds one string check; text made only of spaces counts as not empty.
 */
package com.syverio.client.api.utils;

public class StringUtil {

    /**
     * null and "" are empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
