package com.ralmetix.app;

import android.app.Activity;
import android.os.Bundle;

import com.ralmetix.web.RalmeTixWebViewClient;

/**
 * A way to pay (one pay code), declared for ServiceLoader: its pay screen, its order-fix service,
 * whether this device can use it, and the hooks PayServiceHelper calls on every agent.
 */
public interface PayAgent {
    int getPayCode();

    Class<? extends PayActivity> getPayClass();

    Class<? extends OrderFixService> getFixService();

    boolean isDeviceSupport();

    /** Looks again at this way's unfinished orders (the bundle says what asked). */
    void fix(Bundle bundle);

    /** True when this way takes over a web page's pay link. */
    boolean interceptWebPay(Activity activity, String url, RalmeTixWebViewClient.H5PayCallBack callback);

    /** Releases what this way holds (connections, listeners). */
    void close();
}
