/*
 * Schedules delayed DelayAction tasks in one of three ways picked by an int code: 0 posts to the
 * AnrHooker handler, 1 enqueues a WorkManager one-time request, 2 schedules on a lazily created
 * one-thread executor. Until SnServerConfig reports its config loaded, both posting and cancelling
 * fall back to way 2. Way 1 carries only the key in the request, so the action must be registered
 * with add under that key; MyWorker later looks it up in the shared map and runs it.
 * DelayAction.post keeps the returned future, and cancel hands it back so the matching way can be
 * undone.
 */
package com.cd.anr.hooker.checker;

import android.app.job.JobService;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cd.anr.hooker.AnrHooker;
import com.cd.anr.hooker.util.CommonUtils;
import com.tormelin.shennong.common.env.ShennongEnv;
import com.tormelin.shennong.config.SnServerConfig;
import com.tormelin.shennong.utils.AppInfoUtils;
import com.tencent.matrix.util.MatrixLog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskManager {
    private static final String TAG = "Matrix.TaskManager";
    /**
     * Set by initWorkManager; stays null if WorkManager.getInstance failed, in which case way 1
     * posts are logged and dropped and cancels do nothing.
     */
    private static WorkManager workManager = null;

    /**
     * Key-to-action registry read by MyWorker on a WorkManager thread, hence the concurrent map;
     * add replaces any earlier action under the same key.
     */
    private static ConcurrentHashMap<String, DelayAction> workerMap = new ConcurrentHashMap<>();
    private static ScheduledExecutorService scheduledExecutorService = null;

    /**
     * A non-null future means the task went to the executor, so way 2 is forced whatever taskWay
     * says; for example an action with way 0 posted before the config loaded got a future and is
     * cancelled through it. Unknown way values do nothing.
     */
    public static void cancelTask(Runnable runnable, ScheduledFuture scheduledFuture, String key, int backgroundTaskWay) {
        if (!SnServerConfig.INSTANCE.isConfigLoaded() || scheduledFuture != null) {
            //默认线程池
            backgroundTaskWay = 2;
        }
        MatrixLog.i(TAG, "cancelTask --> backgroundTaskWay : " + backgroundTaskWay + ", key : " + key);

        if (backgroundTaskWay == 1) {
            cancelWork(key);
        } else if (backgroundTaskWay == 0) {
            // removeCallbacks matches by Runnable instance, so the same DelayAction that was
            // posted must be passed.
            AnrHooker.INSTANCE.getMyHandler().removeCallbacks(runnable);
        } else if (backgroundTaskWay == 2) {
            if (scheduledFuture != null) {
                // Passing true interrupts the executor thread if the action is already running.
                scheduledFuture.cancel(true);
            }
        }
    }

    private static void cancelWork(String key) {
        // Posted to the same handler as postWork, so a cancel issued after a post runs after that
        // post's enqueue, not before it.
        AnrHooker.INSTANCE.getMyHandler().post(() -> {
            if (workManager != null) {
                // Cancels every request tagged with key, since postWork tags each request with its
                // key.
                workManager.cancelAllWorkByTag(key);
            }
        });
    }

    public static void add(String key, DelayAction delayAction) {
        // An empty or null key, or a null action, is logged and ignored, leaving the map
        // unchanged.
        if (TextUtils.isEmpty(key) || delayAction == null) {
            MatrixLog.i(TAG, "DelayAction::finish --> key : " + key + ",action:" + delayAction);
            return;
        }
        workerMap.put(key, delayAction);
    }

    public static DelayAction get(String key) {
        // Also keeps a null key away from ConcurrentHashMap, which throws on null keys.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return workerMap.get(key);
    }

    public static DelayAction remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return workerMap.remove(key);
    }

    /**
     * Uses the application context of a JobService argument, otherwise the application from
     * AppInfoUtils; any Throwable is logged and the value found so far, possibly null, is
     * returned.
     */
    public static Context getContext(Object context) {
        Context actionContext = null;
        try {
            if (context != null) {
                if (context instanceof JobService) {
                    actionContext = ((JobService) context).getApplicationContext();
                }
            }
            if (actionContext == null) {
                actionContext = AppInfoUtils.getApplication();
            }
        } catch (Throwable throwable) {
            MatrixLog.e(TAG, "getContext --> error : " + throwable);
        }
        return actionContext;
    }

    /**
     * 计划任务调度
     */
    public static ScheduledFuture postTask(DelayAction delayAction) {
        int backgroundTaskWay = delayAction.getTaskWay();
        // Config not loaded forces the executor regardless of the action's own taskWay.
        if (!SnServerConfig.INSTANCE.isConfigLoaded()) {
            //默认线程池
            backgroundTaskWay = 2;
        }

        MatrixLog.i(TAG, "postTask --> backgroundTaskWay : " + backgroundTaskWay + ", key : " + delayAction.getKey()
                + ", delayTime : " + delayAction.getDelayTime());

        if (backgroundTaskWay == 1) {
            postWork(delayAction.getDelayTime(), MyWorker.class, delayAction.getKey());
        } else if (backgroundTaskWay == 0) {
            AnrHooker.INSTANCE.getMyHandler().postDelayed(delayAction, delayAction.getDelayTime());
        } else if (backgroundTaskWay == 2) {
            // Only way 2 returns a future; ways 0 and 1 and unknown codes return null, so the
            // action's scheduledFuture stays null for them.
            return getScheduledExecutorService().schedule(delayAction, delayAction.getDelayTime(), TimeUnit.MILLISECONDS);
        }
        return null;
    }

    /**
     * Executor 获取
     */
    public static synchronized ScheduledExecutorService getScheduledExecutorService() {
        // Synchronized lazy creation gives one shared single-thread pool, so way 2 actions run one
        // at a time in order of their due times.
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newScheduledThreadPool(1);
        }
        return scheduledExecutorService;
    }


    /**
     * Builds and enqueues the request on the handler thread; the initial delay is the action's
     * delay, and the key goes both into input data, for MyWorker, and into the tag, for
     * cancelWork.
     */
    private static void postWork(long delayMillis, Class workerClass, String key) {

        AnrHooker.INSTANCE.getMyHandler().post(() -> {
            MatrixLog.i(TAG, "postWork --> delayMillis : " + delayMillis + ", key : " + key);
            Data data = new Data.Builder()
                    .putString("key", key)
                    .build();

            OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(workerClass)
                    .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
                    .setInputData(data)
                    .addTag(key).build();

            // WorkManager is set up on first use here from ShennongEnv's context, so
            // initWorkManagerEx need not have run first.
            initWorkManager(ShennongEnv.getContext());

            if (workManager != null) {
                workManager.enqueue(oneTimeWorkRequest);
            } else {
                MatrixLog.i(TAG, "postWork --> workManager == null");
            }

        });
    }

    /**
     * 初始化 WorkManager
     */
    public static void initWorkManagerEx(Object context) {
        // Skips the context lookup once a WorkManager exists.
        if (workManager == null) {
            Context application = getContext(context);
            initWorkManager(application);
        }
    }

    public static WorkManager initWorkManager(Context application) {
        // Not synchronized, but WorkManager.getInstance returns the same process-wide instance to
        // racing callers. A failure is printed and leaves the field null, so a later call retries.
        if (workManager == null && application != null) {
            try {
                workManager = WorkManager.getInstance(application);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return workManager;
    }

    /**
     * Delayed task carrying its key, way code and delay; post schedules it and keeps the returned
     * future, cancel flags it and undoes the schedule through cancelTask.
     */
    public static class DelayAction implements Runnable {

        /**
         * Start time from CommonUtils that getCostTime measures from; checkTime reloads it when it
         * is not positive.
         */
        protected long beginTime = 0L;
        protected String log;
        protected String key;
        /**
         * Set by post; non-null only when the executor was used, which steers cancelTask to way 2.
         */
        public ScheduledFuture scheduledFuture = null;
        protected int taskWay = 0;

        private long delayTime = 0;
        /**
         * Set by cancel and finish; the base run reports it but does not skip anything because of
         * it.
         */
        protected boolean isCancel = false;

        public DelayAction(String key, int taskWay, long delayTime) {
            this.beginTime = CommonUtils.INSTANCE.getStartTime();
            this.key = key;
            this.taskWay = taskWay;
            this.delayTime = delayTime;
        }

        public long getDelayTime() {
            return delayTime;
        }

        public void setDelayTime(long delayTime) {
            this.delayTime = delayTime;
        }

        public void checkTime() {
            if (beginTime <= 0) {
                beginTime = CommonUtils.INSTANCE.getStartTime();
            }
        }

        /**
         * Cancels the pending schedule first, then logs elapsed time, the flag and the key.
         */
        public void finish() {
            cancel();
            MatrixLog.i(TAG, "DelayAction::finish --> costTime : " + getCostTime() + ",isCancel:" + isCancel +
                    ", key : " + key);
        }

        public void post() {
            scheduledFuture = postTask(this);
        }

        /**
         * Base behaviour only logs elapsed time, the cancel flag and the key; every way, including
         * MyWorker, ends up invoking this method.
         */
        @Override
        public void run() {
            MatrixLog.i(TAG, "DelayAction::finish --> costTime : " + getCostTime() + ",isCancel:" + isCancel +
                    ", key : " + key);
        }

        /**
         * Passes the taskWay stored here, not the way postTask actually chose; a stored future
         * overrides it in cancelTask.
         */
        public void cancel() {
            isCancel = true;
            cancelTask(this, scheduledFuture, key, taskWay);
        }

        public long getBeginTime() {
            return beginTime;
        }

        public long getCostTime() {
            return CommonUtils.INSTANCE.getCostTime(beginTime);
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getTaskWay() {
            return taskWay;
        }

        public void setTaskWay(int taskWay) {
            this.taskWay = taskWay;
        }

        public String getLog() {
            return log;
        }

        public void setLog(String info) {
            this.log = info;
        }
    }

    /**
     * Worker that WorkManager instantiates for way 1 requests; it bridges back to the in-memory
     * action by key.
     */
    public static class MyWorker extends Worker {

        public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @NonNull
        @Override
        public Result doWork() {
            MatrixLog.i(TAG, "MyWorker::doWork -->  getTags : " + getTags());
            Data data = this.getInputData();
            if (data != null) {
                String key = data.getString("key");
                MatrixLog.i(TAG, "MyWorker::doWork -->  key : " + key);

                // If no action is registered under the key, for example after remove, nothing
                // runs.
                DelayAction delayAction = workerMap.get(key);
                if (delayAction != null) {
                    delayAction.run();
                }
            }
            // Always success, so WorkManager does not retry, whether or not an action ran.
            return Result.success();
        }
    }
}
