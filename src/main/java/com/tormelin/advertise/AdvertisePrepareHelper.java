package com.tormelin.advertise;

import com.tormelin.frame.FrameConst;

/**
 * Starts the ad providers early on a first launch, off the main thread.
 */
public class AdvertisePrepareHelper {
    public static void prepare() {
        FrameConst.execute(new Runnable() {
            @Override
            public void run() {
                AdvertiseFactory.init();
            }
        });
    }
}
