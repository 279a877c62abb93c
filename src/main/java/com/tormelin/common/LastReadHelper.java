package com.tormelin.common;

import android.app.Activity;

import com.tormelin.R;
import com.tormelin.storage.KVFactory;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.zone.ndaction.ActionHandler;

/**
 * Opens the book read last: the reader keeps its link (an "ndaction:" link, e.g. readonline) in
 * the default store under {@link #KEY_LAST_READ}.
 */
public class LastReadHelper {
    public static final String KEY_LAST_READ = "last_read_url";

    private final Activity activity;
    private final ActionHandler handler;

    public LastReadHelper(Activity activity, ActionHandler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /** False when nothing was read yet (a toast says so unless silent) or the link fails. */
    public boolean openLastRead(boolean silent) {
        String url = KVFactory.getDefault().getString(KEY_LAST_READ, null);
        if (url == null || url.isEmpty()) {
            if (!silent) {
                ToastUtil.showToast(R.string.no_last_read);
            }
            return false;
        }
        return ActionDispatcher.forActivity(activity).dispatch(null, url, null, handler) == 0;
    }
}
