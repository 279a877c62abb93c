package com.tormelin.analytics;

import com.tormelin.common.data.DataRequest;

/** A data request tagged with the timing id of the page it opens (BaseActivity.reportTimingOnCreate). */
public class TrackingRequest extends DataRequest {
    public final long timingId;

    public TrackingRequest(long timingId) {
        this.timingId = timingId;
    }
}
