/*
 * Looks up resource ids by name at run time.
 */
package com.syverio.client.core.utils;

import android.content.Context;

/**
 * Resource ids by name in the app's package, where the SDK's resources are merged.
 */
public class RUtil {

    public static int getLayout(Context context, String name) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers must
        // check for 0 before using the id.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
