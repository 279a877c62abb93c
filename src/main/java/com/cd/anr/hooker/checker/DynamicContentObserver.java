/*
 * Forwards both onChange variants to a wrapped ContentObserver, either on the delivering thread
 * or, when isContentObserverAsyncNotify is on, posted to ContentObserverHooker's shared handler
 * thread; with no wrapped observer, the calls go to the superclass.
 */
package com.cd.anr.hooker.checker;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.cd.anr.hooker.config.MyConfig;
import com.tencent.matrix.util.MatrixLog;

public class DynamicContentObserver extends MyContentObserver {

    private static final String TAG = "Matrix.CustomContentObserver";

    /**
     * May be null, in which case onChange falls back to MyContentObserver.
     */
    private ContentObserver base;

    public DynamicContentObserver(ContentObserver base, Handler handler) {
        super(handler, 0);
        this.base = base;
    }

    public ContentObserver getBase() {
        return base;
    }

    @Override
    public void onChange(boolean selfChange) {
        MatrixLog.i(TAG, "CustomContentObserver::onChange -> 1");

        if (base != null) {
            if (MyConfig.INSTANCE.isContentObserverAsyncNotify()) {
                // post returns at once, so the wrapped observer runs later on the background
                // thread and this callback does not wait for it.
                ContentObserverHooker.getMyHandler().post(() -> base.onChange(selfChange));
            } else {
                base.onChange(selfChange);
            }
        } else {
            super.onChange(selfChange);
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        MatrixLog.i(TAG, "CustomContentObserver::onChange -> 2");

        if (base != null) {
            if (MyConfig.INSTANCE.isContentObserverAsyncNotify()) {
                ContentObserverHooker.getMyHandler().post(() -> base.onChange(selfChange, uri));
            } else {
                base.onChange(selfChange, uri);
            }
        } else {
            super.onChange(selfChange, uri);
        }
    }

}
