/*
 * Times a page's data load. markLoadStart records only the first start time, and
 * reportLoadDuration sends the elapsed milliseconds with pageId and extra through AnalyticsSa,
 * then resets the start to 0.
 */
package com.tormelin.analytics;

import com.tormelin.common.data.DataRequest;

public class LoadDataReportHelper extends DataRequest{

    public long startTimeMillis = -1;

    public long pageId = 0;

    public long extra = 0;

    public LoadDataReportHelper(long pageId,long extra)
    {
        super(0);

        this.pageId = pageId;

        this.extra = extra;
    }

    public LoadDataReportHelper(long pageId)
    {
        this(pageId,0);
    }

    public void reportLoadDuration()
    {
        // Skips when the load was never started (-1), was already reported (0), or pageId is not
        // positive.
        if(startTimeMillis <=0 || pageId <=0) {
            return;
        }

        long curTimeMillis = System.currentTimeMillis();

        long duration = curTimeMillis - startTimeMillis;

        AnalyticsSa.reportLoadDataTime(pageId,duration,extra);

        startTimeMillis = 0;
    }

    public void markLoadStart()
    {
        // After a report the start is 0, not -1, so later marks are ignored and each instance
        // reports at most once.
        if(startTimeMillis == -1) {
            startTimeMillis = System.currentTimeMillis();
        }
    }
}
