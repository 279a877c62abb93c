package com.tormelin.analytics;

import com.tormelin.common.data.DataRequest;

/**
 * Times a page's loads and reports each as the page's load time (at its load-time position).
 */
public class LoadMonitor extends DataRequest {
    public final long loadTimePosition;
    private long startTime;

    public LoadMonitor(long loadTimePosition) {
        super(0);
        this.loadTimePosition = loadTimePosition;
    }

    public void onLoadStart() {
        startTime = System.currentTimeMillis();
    }

    /** Reports a successful load that was started. */
    public void onLoadEnd(boolean success) {
        if (success && startTime > 0 && loadTimePosition > 0) {
            AnalyticsSa.trackFrameLoadTime(loadTimePosition, System.currentTimeMillis() - startTime, 0);
        }
        startTime = 0;
    }
}
