/*
 * The callback is set on AdsControl before its init is queued on FrameConst, and each
 * onInitFinished result is handed to the caller on the activity's UI thread.
 */
package com.tormelin;

import android.app.Activity;

import com.cd.ads.AdsControl;
import com.cd.ads.FunReduceInitCallback;
import com.tormelin.advertise.AdvertiseSdkTypeHelper;
import com.tormelin.frame.FrameConst;

/**
 * Runs the ad-reduction check off the main thread and reports back on it.
 */
public class APMLineWorker {
    public static void start(final Activity activity, final FunReduceInitCallback callback) {
        AdsControl.INSTANCE.setCallback(new FunReduceInitCallback() {
            @Override
            public void onInitFinished(final boolean ok) {
                // onInitFinished may arrive off the main thread, so the caller's callback is
                // posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onInitFinished(ok);
                    }
                });
            }
        });
        FrameConst.execute(new Runnable() {
            @Override
            public void run() {
                AdsControl.INSTANCE.init(AdvertiseSdkTypeHelper.getSdkType(-1));
            }
        });
    }
}
