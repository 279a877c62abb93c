/*
 * Watches job starts, job-handler messages and job services for running too long through delayed
 * TaskManager actions, each keyed by the params hashCode, the service hashCode or the log string.
 * A begin call registers and posts an action, and the matching end call removes it by the same key
 * and finishes it. An action that runs first without being cancelled reports the timeout and, by
 * config mode, exits the app, reruns the job body by reflection, or exits only in the background.
 * start and jobMsgBegin first run an Android 14 background check. Report records are also queued
 * in SharedPreferences for runReportDatas to replay and clear.
 */
package com.cd.anr.hooker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cd.anr.hooker.checker.TaskManager;
import com.cd.anr.hooker.config.MyConfig;
import com.cd.anr.hooker.system.util.Utils;
import com.cd.anr.hooker.util.CommonUtils;
import com.tormelin.shennong.SnNetworHelper;
import com.tormelin.shennong.config.SnServerConfig;
import com.tormelin.shennong.utils.AppInfoUtils;
import com.tencent.matrix.util.MatrixHandlerThread;
import com.tencent.matrix.util.MatrixLog;
import com.tencent.matrix.util.StackUtil;

public class JobInfoSchedulerServiceHooker {
    /**
     * Name of the private SharedPreferences file holding the queued report records, which all live
     * under the single key below.
     */
    private static final String ANRHOOKER_REPORT = "anrhooker_reportdata";
    private static final String ANRHOOKER_REPORT_KEY = "anrhooker_reportdata_key";
    /**
     * Separates the four fields of one stored record; whole records are separated by ';'.
     */
    private static final String SPLIT_TAG = "#";
    private static final String TAG = "Matrix.JobInfoSchedulerServiceHooker";
    /**
     * Last log passed to jobMsgBegin, read by jobMsgEnd as its removal key, by postNewAction and
     * by the Android 14 reports; null until jobMsgBegin first runs.
     */
    private static String currentLog;
    /**
     * Fully qualified name of the job service class whose lambda method JobInfoAction calls by
     * reflection in mode 1.
     */
    private static final String JobInfoSchedulerServiceClass = "com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService";

    /**
     * Begins watching one job start; end must later get the same params object so its hashCode
     * finds the action.
     */
    public static void start(Object object, final Object params) {
        // Runs before the null check, so the Android 14 background exit can fire even when object
        // or params is null.
        checkJobHandlerForAndroid14();
        if (object == null || params == null) {
            return;
        }
        TaskManager.initWorkManagerEx(object);
        // With config loaded, a configured delay below 5000 disables the watch, e.g. 3000 posts
        // nothing while 8000 posts with 8000; without config a fixed 59000 is used.
        if (SnServerConfig.INSTANCE.isConfigLoaded()) {
            long dTime = MyConfig.INSTANCE.jobInfoSchedulerServiceDelayTime();
            if (dTime >= 5000) {
                postNewAction(object, params, dTime);
            }
        } else {
            postNewAction(object, params, 59000L);
        }
    }

    /**
     * The action is stored in TaskManager under its key before posting, so end can find and finish
     * it even if it has not run yet.
     */
    private static void postNewAction(final Object object, final Object params, long dTime) {
        TaskManager.DelayAction delayAction = JobInfoAction.newAction(object, params, dTime);
        // Attaches the current job-message log to the action so its timeout report can include it.
        delayAction.setLog(currentLog);
        TaskManager.add(delayAction.getKey(), delayAction);
        delayAction.checkTime();
        delayAction.post();
    }

    public static void end(Object object, Object params) {
        if (object == null || params == null) {
            return;
        }
        // Rebuilds the key newAction made from params.hashCode(), so only the same params object,
        // or one with an equal hash, matches.
        String key = params.hashCode() + "";
        MatrixLog.i(TAG, "end  --> key : " + key);
        // A null result, e.g. when start posted nothing because the delay was under the threshold,
        // is simply ignored.
        JobInfoAction jobInfoAction = (JobInfoAction) TaskManager.remove(key);
        if (jobInfoAction != null) {
            jobInfoAction.finish();
        }
    }

    /**
     * On Android 14, while the app is in the background, reports and exits the app
     * once the configured live time or background time has been reached.
     */
    private static void checkJobHandlerForAndroid14() {
        // Acts only when config reports Android 14 and the app is in the background; otherwise it
        // returns at once.
        if (!MyConfig.INSTANCE.isAndroid14()) {
            return;
        }
        boolean isAppForeground = SnNetworHelper.getInstance().isAppForeground();
        if (isAppForeground) {
            return;
        }
        // Mode 1 compares time since launch with one threshold, mode 2 compares background time
        // with another; any other value does nothing.
        int switchOpen = MyConfig.INSTANCE.processBackgroundJobServiceMsgAndroid14();
        if (switchOpen == 1) {
            long lifeTime = Utils.getAppLiveTime();
            long processAnrTimeAfterLaunch = MyConfig.INSTANCE.processAnrTimeAfterLaunch();
            MatrixLog.i(TAG, "checkJobHandlerForAndroid14 --> lifeTime : " + lifeTime + ", processAnrTimeAfterLaunch : " + processAnrTimeAfterLaunch);
            // E.g. a live time of 120000 against a threshold of 90000 reports and exits, while
            // 60000 returns without action.
            if (lifeTime >= processAnrTimeAfterLaunch) {
                long backgroundTime = AnrHooker.INSTANCE.getInBackgroundTime();
                // The '0' prefix marks this branch and '1' marks mode 2; the report is sent before
                // exitApp.
                CommonUtils.INSTANCE.reportData("checkJobHandlerMsgInAndroid14",
                        "0backgroundTime:" + backgroundTime + ",isFinish:true,isAppForeground:" + isAppForeground + ",switch:" + switchOpen
                                + ",lifeTime:" + lifeTime + ",processAnrTimeAfterLaunch:" + processAnrTimeAfterLaunch + ",log:" + currentLog,
                        currentLog, 3, 0, 0, 5000L);
                CommonUtils.INSTANCE.exitApp();
            }
        } else if (switchOpen == 2) {
            int checkTime = MyConfig.INSTANCE.checkJobHandlerMsgInAndroid14Time();
            long backgroundTime = AnrHooker.INSTANCE.getInBackgroundTime();
            MatrixLog.i(TAG, "checkJobHandlerForAndroid14 --> checkJobHandlerMsgInAndroid14Time : " + checkTime + ",backgroundTime:" + backgroundTime);
            // A check time of zero or less turns mode 2 off whatever the background time.
            if (checkTime > 0 && backgroundTime >= checkTime) {
                CommonUtils.INSTANCE.reportData("checkJobHandlerMsgInAndroid14",
                        "1backgroundTime:" + backgroundTime + ",isFinish:true,isAppForeground:" + isAppForeground + ",switch:" + switchOpen
                                + ",time:" + checkTime + ",log:" + currentLog,
                        currentLog, 3, 0, 0, 5000L);
                CommonUtils.INSTANCE.exitApp();
            }
        }
    }

    /**
     * Returns the queued records, or an empty string when there is no application context, nothing
     * is stored, or reading throws.
     */
    public static String getReportData() {
        try {
            Context app = AppInfoUtils.getApplication();
            if (app != null) {
                SharedPreferences sp = app.getSharedPreferences(ANRHOOKER_REPORT, Context.MODE_PRIVATE);
                if (sp != null) {
                    return sp.getString(ANRHOOKER_REPORT_KEY, "");
                }
                MatrixLog.i(TAG, "getReportData --> sp == null ");
            } else {
                MatrixLog.i(TAG, "getReportData --> app == null ");
            }
        } catch (Throwable e) {
            MatrixLog.e(TAG, "getReportData --> error : " + e);
        }
        return "";
    }

    /**
     * Appends one record as handleName#message#timestamp#backgroundTime, e.g. a stored 'a#b#100#5'
     * becomes 'a#b#100#5;c#d#200#7'.
     */
    public static void saveReportData(String handleName, String message, long backgroundTime) {
        StringBuilder builder = new StringBuilder(getReportData());
        if (builder.length() > 0) {
            // Only a non-empty queue gets the ';' separator, so the first record has none in front
            // of it.
            builder.append(";");
        }
        // A null handleName or message is written as the text 'null'.
        saveReportData(builder.append("" + handleName).append(SPLIT_TAG).append("" + message).append(SPLIT_TAG)
                .append(System.currentTimeMillis()).append(SPLIT_TAG).append(backgroundTime).toString());
    }

    /**
     * Overwrites the whole queue; an empty string clears it, while null data or a missing
     * application context writes nothing.
     */
    public static void saveReportData(String data) {
        MatrixLog.i(TAG, "saveReportData --> data : " + data);
        Context app = AppInfoUtils.getApplication();
        if (app != null && data != null) {
            SharedPreferences sp = app.getSharedPreferences(ANRHOOKER_REPORT, Context.MODE_PRIVATE);
            if (sp != null) {
                // commit writes synchronously, so a following getReportData sees the new value.
                sp.edit().putString(ANRHOOKER_REPORT_KEY, data).commit();
            }
        }
    }

    /**
     * Sends each stored record as a report with its saved timestamp and background time, then
     * clears the queue.
     */
    public static void runReportDatas() {
        String data = getReportData();
        MatrixLog.i(TAG, "reportDatas --> data : " + data);
        if (!TextUtils.isEmpty(data)) {
            String[] dataArray = data.split(";");
            if (dataArray != null && dataArray.length > 0) {
                for (String s : dataArray) {
                    try {
                        // Entries that do not split into exactly four parts are skipped, e.g. a
                        // message containing '#' yields five parts.
                        String[] ds = s.split(SPLIT_TAG);
                        if (ds != null && ds.length == 4) {
                            String handleName = ds[0];
                            String message = ds[1];
                            long time = Long.parseLong(ds[2]);
                            long backgroundTime = Long.parseLong(ds[3]);
                            CommonUtils.INSTANCE.reportData(handleName, message, "", 3, 0, 0, backgroundTime, time);
                        }
                    } catch (Throwable e) {
                        // A bad number drops only that entry; the loop goes on with the rest.
                        MatrixLog.e(TAG, "reportDatas --> " + e);
                    }
                }
            }
            // Clears the queue after the loop, so skipped or failed entries are discarded rather
            // than kept for a later run.
            saveReportData("");
        }
    }

    public static void reportDatas() {
        // Runs the replay on the MatrixHandlerThread default handler rather than on the caller's
        // thread.
        MatrixHandlerThread.getDefaultHandler().post(new ReportDatasRunnable());
    }

    /**
     * Starts a watch for one job-handler message; the log string doubles as the action key and is
     * kept in currentLog for jobMsgEnd.
     */
    public static void jobMsgBegin(String log) {
        currentLog = log;
        checkJobHandlerForAndroid14();
        if (SnServerConfig.INSTANCE.isConfigLoaded()) {
            int delayTime = MyConfig.INSTANCE.jobServiceMsgDelayTime();
            MatrixLog.i(TAG, "jobMsgBegin  --> delayTime : " + delayTime + ", log : " + currentLog);
            // Configured delays below 3600 post nothing; without loaded config a fixed 7000 is
            // used.
            if (delayTime >= 3600) {
                JobMsgAction delayAction = new JobMsgAction(log, delayTime);
                TaskManager.add(delayAction.getKey(), delayAction);
                delayAction.post();
            }
        } else {
            JobMsgAction delayAction = new JobMsgAction(log, 7000L);
            TaskManager.add(delayAction.getKey(), delayAction);
            delayAction.post();
        }

    }

    public static void jobMsgEnd(String log) {
        MatrixLog.i(TAG, "jobMsgEnd  --> " + currentLog);
        // Looks up the action by the currentLog from jobMsgBegin; before any begin currentLog is
        // empty and nothing happens.
        if (!TextUtils.isEmpty(currentLog)) {
            JobMsgAction jobMsgAction = (JobMsgAction) TaskManager.remove(currentLog);
            if (jobMsgAction != null) {
                jobMsgAction.finish();
            }
        }
    }

    /**
     * Delayed check for a job service, keyed 'JobDelayCheckAction_' plus the service's hashCode,
     * that exits only when the main thread is inside JobHandler.handleMessage.
     */
    public static class JobDelayCheckAction extends TaskManager.DelayAction {

        public JobDelayCheckAction(String k, long dTime) {
            super(k, MyConfig.INSTANCE.jobMsgBackTaskWay(), dTime);
            MatrixLog.i(TAG, "JobDelayCheckAction --> key : " + k + ", delayTime : " + dTime);
        }

        @Override
        public void run() {
            long costTime = getCostTime();
            MatrixLog.i(TAG, "JobDelayCheckAction::run --> costTime : " + costTime + "," + "isCancel:" + isCancel + ", key : " + key);
            boolean isFinish = false;
            // A cancelled action does nothing; otherwise every path that does not exit ends in
            // exitAppWhenBackground.
            if (!isCancel) {
                if (SnServerConfig.INSTANCE.isConfigLoaded()) {
                    int delayTime = MyConfig.INSTANCE.jobServiceDelayCheckTime();
                    if (costTime >= delayTime) {
                        int switchOpen = MyConfig.INSTANCE.processJobServiceMsg();
                        boolean isAppForeground = SnNetworHelper.getInstance().isAppForeground();
                        String stacks = StackUtil.getMainThreadJavaStackTrace();
                        // Finishing needs a positive switch and a main-thread stack showing
                        // JobHandler.handleMessage; mode 1 then lets isFinishApp decide with the
                        // foreground state, other positive modes keep the result.
                        if (switchOpen > 0 && stacks.contains("JobHandler.handleMessage")) {
                            isFinish = true;
                        }
                        if (switchOpen == 1) {
                            isFinish = MyConfig.INSTANCE.isFinishApp(isFinish, isAppForeground);
                        }
                        // Reports only when finishing, then exits and returns so
                        // exitAppWhenBackground is not reached.
                        if (isFinish) {
                            CommonUtils.INSTANCE.reportData("jobServiceCheckTimeout",
                                    "processJobServiceMsg:" + switchOpen + ",isFinish:" + isFinish + ",isAppForeground:" + isAppForeground + ",isCancel:" + isCancel + ",delayTime:" + delayTime
                                            + ",costTime:" + costTime + ",jobMsgBackTaskWay:" + MyConfig.INSTANCE.jobMsgBackTaskWay() + ",useCountTimeWay:" + MyConfig.INSTANCE.useCountTimeWay()
                                            + ",stacks:" + stacks, key,
                                    3, 0, 0, 5000L);
                            CommonUtils.INSTANCE.exitApp();
                            return;
                        }
                    }
                }
                CommonUtils.INSTANCE.exitAppWhenBackground();
            }
        }

        /**
         * Must get the same service object as postDelayCheck so the rebuilt key matches.
         */
        public static void finishAction(final Object jobService) {
            if (jobService == null) {
                return;
            }
            String key = "JobDelayCheckAction_" + jobService.hashCode();
            MatrixLog.i(TAG, "finishAction --> key : " + key);
            JobDelayCheckAction jobDelayCheckAction = (JobDelayCheckAction) TaskManager.remove(key);
            if (jobDelayCheckAction != null) {
                jobDelayCheckAction.finish();
            }
        }

        private static void postAction(final Object jobService, long delayTime) {
            String key = "JobDelayCheckAction_" + jobService.hashCode();
            TaskManager.DelayAction delayAction = new JobDelayCheckAction(key, delayTime);
            TaskManager.add(key, delayAction);
            delayAction.checkTime();
            delayAction.post();
        }

        /**
         * Posts the check only when config is loaded and the configured time is at least 3600;
         * unlike the other watches there is no fallback delay.
         */
        public static void postDelayCheck(final Object jobService) {
            if (jobService == null) {
                return;
            }

            if (SnServerConfig.INSTANCE.isConfigLoaded()) {
                long delayTime = MyConfig.INSTANCE.jobServiceDelayCheckTime();
                if (delayTime >= 3600) {
                    postAction(jobService, delayTime);
                }
            }
        }
    }

    /**
     * Timeout action for one job-handler message, keyed by its log string.
     */
    public static class JobMsgAction extends TaskManager.DelayAction {

        public JobMsgAction(String k, long dTime) {
            super(k, MyConfig.INSTANCE.jobMsgBackTaskWay(), dTime);
        }

        @Override
        public void run() {
            long costTime = getCostTime();
            MatrixLog.i(TAG, "JobMsgAction::run --> costTime : " + costTime + "," + "isCancel:" + isCancel + ", key : " + key);
            if (!isCancel) {
                boolean isFinish = false;
                String stacks = StackUtil.getMainThreadJavaStackTrace();
                if (SnServerConfig.INSTANCE.isConfigLoaded()) {
                    int delayTime = MyConfig.INSTANCE.jobServiceMsgDelayTime();
                    // Unlike JobDelayCheckAction, every timeout past the threshold is reported
                    // whether or not it exits, and any positive switch starts as finishing without
                    // a stack check, mode 1 again deferring to isFinishApp.
                    if (costTime >= delayTime) {
                        int switchOpen = MyConfig.INSTANCE.processJobServiceMsg();
                        boolean isAppForeground = SnNetworHelper.getInstance().isAppForeground();
                        if (switchOpen > 0) {
                            isFinish = true;
                        }
                        if (switchOpen == 1) {
                            isFinish = MyConfig.INSTANCE.isFinishApp(isFinish, isAppForeground);
                        }
                        CommonUtils.INSTANCE.reportData("jobServiceMsgTimeout",
                                "processJobServiceMsg:" + switchOpen + ",isFinish:" + isFinish + ",isAppForeground:" + isAppForeground + ",isCancel:" + isCancel + ",delayTime:" + delayTime
                                        + ",costTime:" + costTime + ",jobMsgBackTaskWay:" + MyConfig.INSTANCE.jobMsgBackTaskWay() + ",useCountTimeWay:" + MyConfig.INSTANCE.useCountTimeWay()
                                        + ",stacks:" + stacks, key,
                                3, 0, 0, 5000L);
                        if (isFinish) {
                            CommonUtils.INSTANCE.exitApp();
                            return;
                        }
                    }
                } else {
                    // Without loaded config the report uses fixed field values (switch 3, delay
                    // 5000) and does not exit directly; only exitAppWhenBackground follows.
                    boolean isAppForeground = SnNetworHelper.getInstance().isAppForeground();
                    CommonUtils.INSTANCE.reportData("jobServiceMsgTimeout",
                            "processJobServiceMsg:" + 3 + ",isFinish:" + true + ",isAppForeground:" + isAppForeground + ",isCancel:" + isCancel + ",delayTime:" + 5000
                                    + ",costTime:" + costTime + ",jobMsgBackTaskWay:" + MyConfig.INSTANCE.jobMsgBackTaskWay() + ",useCountTimeWay:" + MyConfig.INSTANCE.useCountTimeWay()
                                    + ",stacks:" + stacks, key,
                            3, 0, 0, 5000L);
                }
                // Reached when the cost is below the threshold, when the report did not finish, or
                // from the no-config branch.
                CommonUtils.INSTANCE.exitAppWhenBackground();
            }
        }
    }

    /**
     * Timeout action for one job start, holding the job object and parameters so mode 1 can rerun
     * the job body reflectively.
     */
    public static class JobInfoAction extends TaskManager.DelayAction {
        public Object jobParameters;
        public Object jobObject;

        /**
         * Keys the action by params.hashCode() as text, the same key end rebuilds.
         */
        public static JobInfoAction newAction(final Object object, final Object params, long dTime) {
            String key = params.hashCode() + "";
            JobInfoAction jobInfoAction = new JobInfoAction(key, dTime);
            jobInfoAction.jobParameters = params;
            jobInfoAction.jobObject = object;
            return jobInfoAction;
        }

        public JobInfoAction(String k, long dTime) {
            super(k, MyConfig.INSTANCE.jobInfoBackTaskWay(), dTime);
        }

        @Override
        public void run() {
            long costTime = getCostTime();
            MatrixLog.i(TAG, "JobInfoAction::run --> beginTime : " + beginTime + ", costTime : " + costTime + ", key : " + key + ", isCancel : " + isCancel);

            // An action with no recorded start time (zero or less) does nothing.
            if (!isCancel && beginTime > 0) {
                long delayTime = MyConfig.INSTANCE.jobInfoSchedulerServiceDelayTime();
                int isStopJobService = MyConfig.INSTANCE.processJobInfoSchedulerService();
                // Modes 2 and above start as finishing; mode 2 then defers to isFinishApp, so mode
                // 3 always exits and mode 2 may not.
                boolean isFinish = isStopJobService >= 2;
                String stacks = StackUtil.getMainThreadJavaStackTrace();
                if (isStopJobService == 2) {
                    isFinish = MyConfig.INSTANCE.isFinishApp(isFinish, SnNetworHelper.getInstance().isAppForeground());
                }
                // Always reported before acting, passing costTime as the last argument where the
                // other reports pass 5000.
                CommonUtils.INSTANCE.reportData("jobInfoSchedulerServiceTimeout",
                        "isStopJobService:" + isStopJobService + ",isFinish:" + isFinish + ",isAppForeground:" + SnNetworHelper.getInstance().isAppForeground() + ",isCancel:" + isCancel + ",delayTime:" + delayTime

                                + ",costTime:" + costTime + ",jobInfoBackTaskWay:" + MyConfig.INSTANCE.jobInfoBackTaskWay() + ",useCountTimeWay:" + MyConfig.INSTANCE.useCountTimeWay()
                                + ",log:" + log
                                + ",stacks:" + stacks,
                        "", 3, 0, 0, costTime);
                MatrixLog.i(TAG, "JobInfoAction::run --> delayTime : " + delayTime + ", isFinish : " + isFinish + ", processJobInfoSchedulerService : " + isStopJobService);
                // Mode 1 calls lambda$onStartJob$0 with the saved job object and parameters
                // instead of exiting; values outside 1 to 3 fall back to exitAppWhenBackground.
                if (isStopJobService == 1) {
                    if (jobObject != null && jobParameters != null) {
                        CommonUtils.INSTANCE.invokeMethodByName(JobInfoSchedulerServiceClass, "lambda$onStartJob$0", jobObject, jobParameters);
                    }
                } else if (isStopJobService == 2) {
                    if (isFinish) {
                        CommonUtils.INSTANCE.exitApp();
                    }
                } else if (isStopJobService == 3) {
                    CommonUtils.INSTANCE.exitApp();
                } else {
                    CommonUtils.INSTANCE.exitAppWhenBackground();
                }
            }
        }

        @Override
        public void finish() {
            // The parent finish runs first; the cost is then read and compared with the
            // jobServiceReportTime config value.
            super.finish();
            long costTime = getCostTime();
            long jobServiceReportTime = SnServerConfig.INSTANCE.getInt("jobServiceReportTime");
            MatrixLog.i(TAG, "JobInfoAction::finish --> costTime : " + costTime + ", jobServiceReportTime : " + jobServiceReportTime + ", key : " + key);

            // A report time of zero or less disables this report, e.g. 0 never reports while 4000
            // reports any cost above 4000.
            if (jobServiceReportTime > 0 && costTime > jobServiceReportTime) {

                // Reads the mode straight from server config by key rather than through MyConfig.
                int isStopJobService = SnServerConfig.INSTANCE.getInt("processJobInfoSchedulerService");
                String stacks = StackUtil.getMainThreadJavaStackTrace();

                CommonUtils.INSTANCE.reportData("jobInfoSchedulerServiceTimeout",
                        "end  --> stopJobInfoSchedulerService:" + isStopJobService
                                + ",jobInfoBackTaskWay:" + MyConfig.INSTANCE.jobInfoBackTaskWay() + ",useCountTimeWay:" + MyConfig.INSTANCE.useCountTimeWay() + ",costTime:" + costTime
                                + ",log:" + log

                                + ",stacks : " + stacks,
                        "", 3, 0, 0, 5000);
            }
            // Drops the job object and parameters so the finished action no longer holds them.
            jobObject = null;
            jobParameters = null;
        }

    }

}
