package com.tormelin;

import com.tormelin.changdulib.ChangduLib;
import com.tormelin.storage.KVFactory;

/**
 * Start-up work that can wait until after onCreate: records the version now running, so the next
 * start reads it as the last version.
 */
public class ApplicationRunnable implements Runnable {
    private final ApplicationInit app;

    public ApplicationRunnable(ApplicationInit app) {
        this.app = app;
    }

    @Override
    public void run() {
        KVFactory.getDefault().putInt(ChangduLib.keyVersion, AppInfo.versionCode);
    }
}
