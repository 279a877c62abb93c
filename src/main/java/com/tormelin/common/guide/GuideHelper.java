package com.tormelin.common.guide;

import android.content.Context;

import com.tormelin.storage.KVFactory;

/**
 * Marks that the feature guide is to be shown (to a user whose data is already there).
 */
public class GuideHelper {
    public static final String KEY_SHOW_GUIDE = "show_feature_guide";

    public static void show(Context context) {
        KVFactory.getDefault().putBoolean(KEY_SHOW_GUIDE, true);
    }
}
