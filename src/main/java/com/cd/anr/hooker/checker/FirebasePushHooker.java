/*
 * Times how long a push broadcast takes to handle and reports when it runs too long. start builds
 * a FirebaseAction keyed "fb_" plus a hash code, registers it in TaskManager and posts it with a
 * delay. startAsync and endAsync look an action up by a key built the same way: the first records
 * the handling thread and time, and the second removes the action and calls finish. When the
 * delayed run fires on an action that is not cancelled, it reports a stack and then, per the
 * processFirebasePush setting, finishes the pending result or asks CommonUtils to exit the app.
 * finish reports only when the cost exceeds firebasePushReportTime, then drops its references.
 */
package com.cd.anr.hooker.checker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cd.anr.hooker.config.MyConfig;
import com.cd.anr.hooker.util.CommonUtils;
import com.tormelin.shennong.SnNetworHelper;
import com.tormelin.shennong.config.SnServerConfig;
import com.tencent.matrix.util.MatrixLog;
import com.tencent.matrix.util.ReflectUtils;
import com.tencent.matrix.util.StackUtil;

import java.lang.reflect.Field;

/**
 * 监控 Firebase 推送广播的处理耗时，超时后上报并按配置处理
 */
public class FirebasePushHooker {

    private static final String TAG = "Matrix.FirebasePushHooker";

    /**
     * One monitored broadcast. addDelayWorker and startAsync fill the public fields, run and
     * finish read them, and finish clears them; the back-task way handed to the base class comes
     * from config.
     */
    public static class FirebaseAction extends TaskManager.DelayAction {

        public boolean isForeground = false;
        public boolean isOrderedBroadcast = false;
        public Intent intent;
        /**
         * Kept as Object because it may be a BroadcastReceiver (checked in addDelayWorker) or a
         * BroadcastReceiver.PendingResult (checked in finishPendingResult).
         */
        public Object pendingResult;
        /**
         * Thread seen by startAsync; when set, run samples its stack instead of the main thread's.
         */
        public Thread threadRef;

        /**
         * Set by updateRealTime; stays 0 until then.
         */
        private long realTime = 0L;

        public void updateRealTime() {
            realTime = CommonUtils.INSTANCE.getStartTime();
        }

        /**
         * Reported as brTime: the gap from beginTime to the moment updateRealTime ran, e.g.
         * beginTime 1000 and realTime 1300 give 300.
         */
        public long getRealTime() {
            return realTime - beginTime;
        }

        /**
         * key names the action in TaskManager; start passes 50000 as delayTime before server
         * config loads, and the configured delay after that.
         */
        public FirebaseAction(String key, long delayTime) {
            super(key, MyConfig.INSTANCE.firebaseBackTaskWay(), delayTime);
        }

        /**
         * 任务结束
         */
        @Override
        public void finish() {
            super.finish();

            long costTime = getCostTime();
            long firebasePushReportTime = SnServerConfig.INSTANCE.getInt("firebasePushReportTime");

            MatrixLog.i(TAG, "FirebasePush finish --> costTime : " + costTime + ", firebasePushReportTime : " + firebasePushReportTime + ", key : " + key);

            // A threshold of 0 or below turns this report off; with 3000, a cost of 4200 is
            // reported and a cost of 2500 is not.
            if (firebasePushReportTime > 0 && costTime > firebasePushReportTime) {
                long delayTime = MyConfig.INSTANCE.firebasePushDelayTime();
                // The stack here is taken from the main thread, not from threadRef.
                String stacks = StackUtil.getMainThreadJavaStackTrace();
                // The two branches differ only in key2 and beginTime2, the extras that start wrote
                // into the intent; without an intent they are left out.
                if (intent != null) {
                    CommonUtils.INSTANCE.reportData("firebasePushTimeout"
                            , new StringBuilder()
                                    .append("end -> delayTime:").append(delayTime)
                                    .append(",costTime:").append(costTime)
                                    .append(",reportTime:").append(firebasePushReportTime)
                                    .append(",key:").append(key)
                                    .append(",beginTime:").append(beginTime)
                                    .append(",key2:").append(intent.getStringExtra("key"))
                                    .append(",beginTime2:").append(intent.getStringExtra("beginTime"))
                                    .append(",isOrdered:").append(isOrderedBroadcast)
                                    .append(",isFg:").append(isForeground)
                                    .append(",brTime:").append(getRealTime())
                                    .append(",firebaseBackTaskWay:").append(MyConfig.INSTANCE.firebaseBackTaskWay())
                                    .append(",useCountTimeWay:").append(MyConfig.INSTANCE.useCountTimeWay())
                                    .append(",stacks:").append(stacks).toString(), "", 3, 0L, 0L, costTime);
                } else {
                    CommonUtils.INSTANCE.reportData("firebasePushTimeout"
                            , new StringBuilder()
                                    .append("end -> delayTime:").append(delayTime)
                                    .append(",costTime:").append(costTime)
                                    .append(",reportTime:").append(firebasePushReportTime)
                                    .append(",key:").append(key)
                                    .append(",beginTime:").append(beginTime)
                                    .append(",isOrdered:").append(isOrderedBroadcast)
                                    .append(",isFg:").append(isForeground)
                                    .append(",brTime:").append(getRealTime())
                                    .append(",firebaseBackTaskWay:").append(MyConfig.INSTANCE.firebaseBackTaskWay())
                                    .append(",useCountTimeWay:").append(MyConfig.INSTANCE.useCountTimeWay())
                                    .append(",stacks:").append(stacks).toString(), "", 3, 0L, 0L, costTime);
                }
            }

            // Dropping the intent, pending result and thread lets them be collected even while the
            // action is still referenced; key becomes null too, so logs after this show null.
            pendingResult = null;
            threadRef = null;
            intent = null;
            key = null;
        }

        /**
         * 任务执行
         */
        @Override
        public void run() {
            long costTime = getCostTime();

            MatrixLog.i(TAG, "FirebaseWorker::run --> beginTime : " + beginTime + ", costTime : " + costTime + ", isCancel : " + isCancel + ", key : " + key);

            // A cancelled action does nothing; otherwise a report is always sent before any step
            // that finishes the broadcast or exits.
            if (!isCancel) {
                long delayTime = MyConfig.INSTANCE.firebasePushDelayTime();
                int processFirebasePush = MyConfig.INSTANCE.processFirebasePush();
                // isFinish is acted on only in mode 2, but it is reported in every mode.
                boolean isFinish = MyConfig.INSTANCE.isFinishApp(processFirebasePush == 2, SnNetworHelper.INSTANCE.isAppForeground());

                // Local copies keep each null check and the uses after it on the same reference,
                // even if finish clears the fields meanwhile.
                Thread tempThread = threadRef;
                Intent tempIntent = intent;
                if (tempThread != null) {
                    // With a recorded thread, its own stack is sent under fstacks and
                    // processDelay; the main-thread branch below uses mstacks and processDelay1,
                    // so a report shows which stack it holds.
                    String stack = StackUtil.getStack(tempThread.getStackTrace());
                    if (tempIntent != null) {
                        CommonUtils.INSTANCE.reportData("firebasePushTimeout"
                                , new StringBuilder()
                                        .append("processDelay:").append(processFirebasePush)
                                        .append(",isFinish:").append(isFinish)
                                        .append(",isCancel:").append(isCancel)
                                        .append(",delayTime:").append(delayTime)
                                        .append(",costTime:").append(costTime)
                                        .append(",key:").append(key)
                                        .append(",beginTime:").append(beginTime)
                                        .append(",key2:").append(tempIntent.getStringExtra("key"))
                                        .append(",beginTime2:").append(tempIntent.getStringExtra("beginTime"))
                                        .append(",isOrdered:").append(isOrderedBroadcast)
                                        .append(",isFg:").append(isForeground)
                                        .append(",brTime:").append(getRealTime())
                                        .append(",firebaseBackTaskWay:").append(MyConfig.INSTANCE.firebaseBackTaskWay())
                                        .append(",useCountTimeWay:").append(MyConfig.INSTANCE.useCountTimeWay())
                                        .append(",fstacks : ").append(stack).toString(), "", 3, 0L, 0L, costTime);
                    } else {
                        CommonUtils.INSTANCE.reportData("firebasePushTimeout"
                                , new StringBuilder()
                                        .append("processDelay:").append(processFirebasePush)
                                        .append(",isFinish:").append(isFinish)
                                        .append(",isCancel:").append(isCancel)
                                        .append(",delayTime:").append(delayTime)
                                        .append(",costTime:").append(costTime)
                                        .append(",key:").append(key)
                                        .append(",beginTime:").append(beginTime)
                                        .append(",isOrdered:").append(isOrderedBroadcast)
                                        .append(",isFg:").append(isForeground)
                                        .append(",brTime:").append(getRealTime())
                                        .append(",firebaseBackTaskWay:").append(MyConfig.INSTANCE.firebaseBackTaskWay())
                                        .append(",useCountTimeWay:").append(MyConfig.INSTANCE.useCountTimeWay())
                                        .append(",fstacks : ").append(stack).toString(), "", 3, 0L, 0L, costTime);
                    }
                } else {
                    String stack = StackUtil.getMainThreadJavaStackTrace();
                    if (tempIntent != null) {
                        CommonUtils.INSTANCE.reportData("firebasePushTimeout"
                                , new StringBuilder()
                                        .append("processDelay1:").append(processFirebasePush)
                                        .append(",isFinish:").append(isFinish)
                                        .append(",isCancel:").append(isCancel)
                                        .append(",delayTime:").append(delayTime)
                                        .append(",costTime:").append(costTime)
                                        .append(",key:").append(key)
                                        .append(",beginTime:").append(beginTime)
                                        .append(",key2:").append(tempIntent.getStringExtra("key"))
                                        .append(",beginTime2:").append(tempIntent.getStringExtra("beginTime"))
                                        .append(",isOrdered:").append(isOrderedBroadcast)
                                        .append(",isFg:").append(isForeground)
                                        .append(",brTime:").append(getRealTime())
                                        .append(",firebaseBackTaskWay:").append(MyConfig.INSTANCE.firebaseBackTaskWay())
                                        .append(",useCountTimeWay:").append(MyConfig.INSTANCE.useCountTimeWay())
                                        .append(",mstacks : ").append(stack).toString(), "", 3, 0L, 0L, costTime);
                    } else {
                        CommonUtils.INSTANCE.reportData("firebasePushTimeout"
                                , new StringBuilder()
                                        .append("processDelay1:").append(processFirebasePush)
                                        .append(",isFinish:").append(isFinish)
                                        .append(",isCancel:").append(isCancel)
                                        .append(",delayTime:").append(delayTime)
                                        .append(",costTime:").append(costTime)
                                        .append(",key:").append(key)
                                        .append(",beginTime:").append(beginTime)
                                        .append(",isOrdered:").append(isOrderedBroadcast)
                                        .append(",isFg:").append(isForeground)
                                        .append(",brTime:").append(getRealTime())
                                        .append(",firebaseBackTaskWay:").append(MyConfig.INSTANCE.firebaseBackTaskWay())
                                        .append(",useCountTimeWay:").append(MyConfig.INSTANCE.useCountTimeWay())
                                        .append(",mstacks : ").append(stack).toString(), "", 3, 0L, 0L, costTime);
                    }
                }

                // Mode 1 completes the broadcast through finishPendingResult, which does nothing
                // unless pendingResult is a PendingResult. Mode 2 exits only when isFinish is
                // true. Any other value, 0 included, leaves it to exitAppWhenBackground.
                if (processFirebasePush == 1) {
                    finishPendingResult(pendingResult);
                } else if (processFirebasePush == 2) {
                    if (isFinish) {
                        CommonUtils.INSTANCE.exitApp();
                    }
                } else {
                    CommonUtils.INSTANCE.exitAppWhenBackground();
                }
            }
        }

    }

    /**
     * Flags the intent as foreground when FLAG_RECEIVER_FOREGROUND is set; the ordered flag is
     * read only when pendingResult is a BroadcastReceiver and stays false otherwise. The action is
     * registered in TaskManager but not posted; callers call checkTime and post.
     */
    private static FirebaseAction addDelayWorker(Intent intent, Object pendingResult, long delayTime) {
        boolean isForeground = (intent.getFlags() & Intent.FLAG_RECEIVER_FOREGROUND) != 0;
        boolean isOrderedBroadcast = false;
        if (pendingResult instanceof BroadcastReceiver) {
            isOrderedBroadcast = ((BroadcastReceiver) pendingResult).isOrderedBroadcast();
        }

        // An intent hash of 12345 gives the key "fb_12345"; the intent is non-null here because
        // start returns early on null.
        String key = "fb_" + intent.hashCode();

        MatrixLog.i(TAG, "FirebasePush addDelayWorker --> isForeground : " + isForeground + ", isOrderedBroadcast : " + isOrderedBroadcast + ", key : " + key);

        FirebaseAction firebaseAction = new FirebaseAction(key, delayTime);

        firebaseAction.isForeground = isForeground;
        firebaseAction.isOrderedBroadcast = isOrderedBroadcast;
        firebaseAction.intent = intent;
        firebaseAction.pendingResult = pendingResult;

        TaskManager.add(key, firebaseAction);

        return firebaseAction;
    }

    /**
     * Removing the entry before finish means a repeated call for the same key finds nothing, so
     * finish runs at most once per registered action through this path; null or unknown input does
     * nothing.
     */
    public static void endAsync(Object pendingResult) {
        if (pendingResult == null) {
            return;
        }

        String key = "fb_" + pendingResult.hashCode();

        MatrixLog.i(TAG, "FirebasePush endAsync --> key : " + key);

        // The cast assumes every entry under an "fb_" key is a FirebaseAction.
        FirebaseAction firebaseAction = (FirebaseAction) TaskManager.remove(key);

        if (firebaseAction != null) {
            firebaseAction.finish();
        }
    }

    public static void start(Object pendingResult, Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // The context is used only to initialise TaskManager with the application context.
        if (context != null && context.getApplicationContext() != null) {
            TaskManager.initWorkManager(context.getApplicationContext());
        }

        // Before server config loads, a fixed 50000 ms delay is used and nothing is written into
        // the intent.
        if (!SnServerConfig.INSTANCE.isConfigLoaded()) {
            FirebaseAction firebaseAction = addDelayWorker(intent, pendingResult, 50000L);
            firebaseAction.checkTime();
            firebaseAction.post();
        } else {
            long delayTime = MyConfig.INSTANCE.firebasePushDelayTime();

            MatrixLog.i(TAG, "FirebasePush start --> delayTime : " + delayTime);

            // Delays under 5000 ms switch monitoring off: 3000 returns with nothing registered,
            // while 8000 registers an 8000 ms action.
            if (delayTime < 5000L) {
                return;
            }

            FirebaseAction firebaseAction = addDelayWorker(intent, pendingResult, delayTime);
            firebaseAction.checkTime();
            // The begin time and key travel as string extras; run and finish read them back as
            // beginTime2 and key2.
            intent.putExtra("beginTime", "" + firebaseAction.getBeginTime());
            intent.putExtra("key", firebaseAction.getKey());
            firebaseAction.post();
        }
    }

    /**
     * Marks the start of handling: calls checkTime, stores realTime and keeps the current thread
     * so a timeout report can sample its stack. The action stays in TaskManager, and unknown keys
     * are ignored.
     */
    public static void startAsync(Object pendingResult) {
        if (pendingResult == null) {
            return;
        }

        String key = "fb_" + pendingResult.hashCode();

        MatrixLog.i(TAG, "FirebasePush startAsync --> key : " + key);

        FirebaseAction firebaseAction = (FirebaseAction) TaskManager.get(key);

        if (firebaseAction != null) {
            firebaseAction.checkTime();
            firebaseAction.updateRealTime();
            firebaseAction.threadRef = Thread.currentThread();
        }
    }

    private static Field mFinishedField;
    private static Field mPendingResultField;

    /**
     * Acts only on a BroadcastReceiver.PendingResult: calls finish on it by reflection, then sets
     * its private mFinished back to false. Errors are printed, not thrown, and the mFinished field
     * is cached once found.
     */
    public static void finishPendingResult(Object pendingResult) {
        if (pendingResult == null) {
            return;
        }

        if (pendingResult instanceof BroadcastReceiver.PendingResult) {
            try {
                ReflectUtils.invoke(BroadcastReceiver.PendingResult.class
                        , "finish"
                        , (BroadcastReceiver.PendingResult) pendingResult);

                if (mFinishedField == null) {
                    mFinishedField = ReflectUtils.getField(BroadcastReceiver.PendingResult.class, "mFinished");
                }
                if (mFinishedField != null) {
                    mFinishedField.set(pendingResult, false);
                }

                MatrixLog.i(TAG, "finishPendingResult -->  ");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns defaultValue when obj or fieldName is null, when no field was found, or when reading
     * throws. The Field found on the first call is cached in mPendingResultField and used on every
     * later call. The cast to T is unchecked, so a wrong type shows up where the caller uses the
     * result.
     */
    public static <T> T getValueByReflect(Object obj, String fieldName, T defaultValue) {
        if (obj == null || fieldName == null) {
            return defaultValue;
        }

        if (mPendingResultField == null) {
            mPendingResultField = ReflectUtils.getField(obj.getClass(), fieldName);
        }
        if (mPendingResultField != null) {
            try {
                return (T) mPendingResultField.get(obj);
            } catch (Throwable e) {
                MatrixLog.e(TAG, "getValueByReflect --> " + e.getMessage());
            }
        }
        return defaultValue;
    }

}
