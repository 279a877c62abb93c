package com.tormelin.changdulib;

import com.tormelin.storage.KVFactory;

/**
 * Switches a tester can set on a device; kept in the "test_config" store.
 */
public class TestConfig {
    private static final TestConfig instance = new TestConfig();

    public static TestConfig getInstance() {
        return instance;
    }

    public boolean isAdClosed() {
        return KVFactory.getByName("test_config").getBoolean("ad_closed", false);
    }

    /** Test mode lifts once-a-day limits (e.g. the daily update check). */
    public boolean isTestMode() {
        return KVFactory.getByName("test_config").getBoolean("test_mode", false);
    }
}
