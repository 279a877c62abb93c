package com.tormelin.resource.dynamic;

import android.content.Context;

/**
 * A set of resources that a downloaded pack may replace.
 */
public abstract class DynamicResource {
    /** The pack folder name under the dynamic data folder. */
    public abstract String getName();

    /** A context that reads the loaded packs, or null when no pack is loaded. */
    public static Context wrap(Context context) {
        return DynamicResourceManager.getContext(context);
    }
}
