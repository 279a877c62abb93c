/*
 * Runnable that replays stored report records through
 * JobInfoSchedulerServiceHooker.runReportDatas.
 */
package com.cd.anr.hooker;

public final class ReportDatasRunnable implements Runnable {
    @Override
    public void run() {
        JobInfoSchedulerServiceHooker.runReportDatas();
    }
}
