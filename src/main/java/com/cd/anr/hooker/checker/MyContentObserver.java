package com.cd.anr.hooker.checker;

import android.database.ContentObserver;
import android.os.Handler;

import com.tencent.matrix.util.MatrixLog;

/**
 * The hooker's content observer: without a base to forward to, it logs each change with its type.
 */
public class MyContentObserver extends ContentObserver {
    private static final String TAG = "Matrix.MyContentObserver";
    protected final int type;

    public MyContentObserver(Handler handler, int type) {
        super(handler);
        this.type = type;
    }

    @Override
    public void onChange(boolean selfChange) {
        MatrixLog.i(TAG, "onChange --> type : " + type + ", selfChange : " + selfChange);
    }
}
