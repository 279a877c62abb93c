/*
 * Supplies the ANR hooker's tuning values and tag lists. Most accessors return a fixed value when
 * AnrHooker.INSTANCE.getDebugHooker() is positive. Otherwise they return an integer read through
 * SnServerConfig.INSTANCE.getInt under a string key. Nothing is cached, so every call re-reads
 * both the debug switch and the server value, and a server change takes effect on the next call.
 * Flag accessors treat only positive integers as true, and several time and size accessors clamp
 * the server value to a floor or substitute a default. The string constants are fully qualified
 * platform, JDK and library class or method names and package prefixes, grouped into fixed lists
 * handed out by the list getters.
 */
package com.cd.anr.hooker.config;

import android.os.Build;

import com.cd.anr.hooker.AnrHooker;
import com.tormelin.shennong.config.SnServerConfig;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Stateless holder reached through INSTANCE or its static constants; every instance method is a
 * pure read of the debug switch and server config, so calls may come in any order.
 */
public final class MyConfig {

    /**
     * Created before the static lists further down are initialized; the empty constructor keeps
     * that safe, but a constructor that touched those lists would see them as null.
     */
    public static final MyConfig INSTANCE = new MyConfig();

    private MyConfig() {
    }

    /**
     * Public compile-time constant, inlined into any class that reads it, so changing it needs
     * those classes rebuilt too.
     */
    public static final int MAIN_THREAD_LIMIT_TIME = 3600;


    /**
     * Class and method names for the platform's input dispatch path, given as plain strings so
     * they can be resolved by name at runtime.
     */
    public static final String CLASS_VIEWROOTIMPL = "android.view.ViewRootImpl";
    public static final String CLASS_INPUTEVENT_RECEIVER = "android.view.InputEventReceiver";
    public static final String METHOD_DISPACH_INPUTEVENTS = "dispatchInputEvent";
    public static final String METHOD_CONSUME_INPUTEVENTS = "consumeBatchedInputEvents";
    public static final String S_ContentObserver = "android.database.ContentObserver";
    /**
     * Prefix of a synthetic lambda class name rather than a single exact class, including the
     * nested-class dollar separators.
     */
    public static final String S_DisplayManagerGlobal = "android.hardware.display.DisplayManagerGlobal$DisplayListenerDelegate$$ExternalSyntheticLambda";
    public static final String S_JobHandler = "android.app.job.JobServiceEngine$JobHandler";

    /**
     * Event name string; the shown code only declares it.
     */
    public static final String REPORT_EVENT_ANR_TRACE = "anrTrace";

    public static final int ApplicationDelayTime = 10_000;

    /**
     * WAY_HOOK_INPUT is the key read by getHookInputWay, and SWITCH_HOOK_INPUT is the key read by
     * getHookInputTime; SWITCH_HOOK_INPUT_BEFORE is not read by any method here.
     */
    public static final String WAY_HOOK_INPUT = "wayHookInput";
    public static final String SWITCH_HOOK_INPUT_BEFORE = "switchHookInputBefore";
    public static final String SWITCH_HOOK_INPUT = "switchHookInputNew";

    /**
     * Unlike the other accessors, debug mode returns the debug hooker value itself rather than a
     * fixed number, so the debug switch doubles as the way selector (for example, debug value 2
     * yields way 2).
     */
    public final int getHookInputWay() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return AnrHooker.INSTANCE.getDebugHooker();
        }

        return SnServerConfig.INSTANCE.getInt(MyConfig.WAY_HOOK_INPUT);
    }

    /**
     * Reads the "switchHookInputNew" key, not the "before" key; debug mode forces 4500.
     */
    public final int getHookInputTime() {

        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 4500;
        }

        return SnServerConfig.INSTANCE.getInt(MyConfig.SWITCH_HOOK_INPUT);
    }

    /**
     * Returns the raw integer rather than a boolean despite the "is" prefix; debug mode forces 2,
     * so callers must compare against specific values.
     */
    public final int isFinishApplicationOnCreateTimeout() {

        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 2;
        }

        return SnServerConfig.INSTANCE.getInt("finishApplicationOnCreateTimeout");
    }

    /**
     * Pattern shared by the boolean flags below: debug mode forces a fixed answer, otherwise any
     * server value above zero means true and zero or negative means false.
     */
    public final boolean isFinishActivityOnCreateTimeout() {

        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return true;
        }

        int result = SnServerConfig.INSTANCE.getInt("finishActivityOnCreateTimeout");

        if (result <= 0) {
            return false;
        }
        return true;
    }

    public final boolean isFinishMainThreadLongBlocked() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return true;
        }
        int result = SnServerConfig.INSTANCE.getInt("finishMainThreadLongBlocked");

        if (result <= 0) {
            return false;
        }
        return true;
    }

    /**
     * One of the few flags that debug mode forces to false rather than true.
     */
    public final boolean isFinishMainThreadRealBlocked() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return false;
        }

        int result = SnServerConfig.INSTANCE.getInt("finishMainThreadRealBlocked");

        if (result <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Raw integer like isFinishApplicationOnCreateTimeout; debug mode returns 0, while the server
     * may supply any value.
     */
    public final int isFinishMainThreadFullBlocked() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 0;
        }
        return SnServerConfig.INSTANCE.getInt("finishMainThreadFullBlocked");
    }

    public final int activityOnCreateBlockTime() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 8000;
        }
        return SnServerConfig.INSTANCE.getInt("activityOnCreateBlockTime");
    }

    public final int applicationOnCreateTimeout() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 4600;
        }
        return SnServerConfig.INSTANCE.getInt("applicationOnCreateTimeout");
    }

    /**
     * Enforces a floor of 4900 in both modes: a server value of 3000 returns 4900, and 6000
     * returns 6000.
     */
    public final int blockMessageTimeout() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 4900;
        }
        int timeout = SnServerConfig.INSTANCE.getInt("blockMessageTimeout");

        if (timeout <= 4900) {
            return 4900;
        }

        return timeout;
    }

    /**
     * Debug thresholds here and below, such as 15000 and 4500, are fixed literals that ignore the
     * server.
     */
    public final int mainThreadLongBlockedTime() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 15000;
        }
        return SnServerConfig.INSTANCE.getInt("mainThreadLongBlockedTime");
    }

    public final int mainThreadRealBlockedTime() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 4500;
        }
        return SnServerConfig.INSTANCE.getInt("mainThreadRealBlockedTime");
    }

    public final int jobInfoSchedulerServiceDelayTime() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 6000;
        }

        return SnServerConfig.INSTANCE.getInt("jobInfoSchedulerServiceDelayTime");
    }

    public final boolean isFinishBlockedBinder() {

        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return true;
        }

        int result = SnServerConfig.INSTANCE.getInt("finishBlockedBinder");

        if (result <= 0) {
            return false;
        }

        return true;
    }

    public final int getBinderBlockTime() {

        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 4500;
        }

        return SnServerConfig.INSTANCE.getInt("binderBlockTime");
    }

    public final boolean isFinishBlockedRender() {

        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return true;
        }

        int result = SnServerConfig.INSTANCE.getInt("finishBlockedRender");

        if (result <= 0) {
            return false;
        }

        return true;
    }

    public final int getRenderBlockTime() {

        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 4500;
        }

        return SnServerConfig.INSTANCE.getInt("renderBlockTime");
    }

    public final boolean isFinishBlockedThread() {

        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return true;
        }

        int result = SnServerConfig.INSTANCE.getInt("finishBlockedThread");

        if (result <= 0) {
            return false;
        }

        return true;
    }

    public final int getThreadBlockTime() {

        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 4500;
        }

        return SnServerConfig.INSTANCE.getInt("threadBlockTime");
    }


    /**
     * Selector value rather than a flag; debug mode picks way 2.
     */
    public final int jobMsgBackTaskWay() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 2;
        }

        return SnServerConfig.INSTANCE.getInt("jobMsgBackTaskWay");
    }

    /**
     * Debug mode disables this flag rather than enabling it.
     */
    public final boolean isSyncNotifyMessage() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return false;
        }
        int result = SnServerConfig.INSTANCE.getInt("isSyncNotifyMessage");

        if (result <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Has no debug override. A server value of 0 or below falls back to 10 * 1000 = 10000, while
     * 2500 returns 2500.
     */
    public final int multiAsnycTaskTimeout() {
        int time = SnServerConfig.INSTANCE.getInt("multiAsnycTaskTimeout");

        return time <= 0 ? 10 * 1000 : time;
    }

    public final boolean isProcessContentObserver() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return true;
        }
        int result = SnServerConfig.INSTANCE.getInt("processContentObserver");

        if (result <= 0) {
            return false;
        }

        return true;
    }

    public final int checkContentObserverDelayTime() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 1 * 1000;
        }
        return SnServerConfig.INSTANCE.getInt("checkContentObserverDelayTime");
    }

    public final boolean finishContentObserverByStacks() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return true;
        }
        int result = SnServerConfig.INSTANCE.getInt("finishContentObserverByStacks");

        if (result <= 0) {
            return false;
        }

        return true;
    }

    public final boolean isContentObserverAsyncNotify() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return true;
        }
        int result = SnServerConfig.INSTANCE.getInt("isContentObserverAsyncNotify");

        if (result <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Debug mode returns 3 * 100 + 30 = 330. Otherwise exactly 0 maps to 300, any value from
     * negative up to 100 maps to 100, and larger values pass through, so -5 gives 100, 100 gives
     * 100 and 250 gives 250.
     */
    public final long getFetchStackPeriod() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 3 * 100L + 30;
        }
        int result = SnServerConfig.INSTANCE.getInt("fetchStackPeriod");

        // Zero is tested first so that it gets the 300 default instead of falling into the 100
        // minimum branch below.
        if (result == 0) {
            return 3 * 100L;
        } else if (result <= 100) {
            return 100L;
        }

        return (long) result;
    }


    /**
     * Floor of 6 in both modes: server values 4 and 6 give 6, and 9 gives 9.
     */
    public final int stackSizeLimit() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 6;
        }
        int sizeLimit = SnServerConfig.INSTANCE.getInt("stackSizeLimit");

        if (sizeLimit <= 6) {
            return 6;
        }

        return sizeLimit;
    }

    /**
     * Same shape as stackSizeLimit with a floor of 8, so a server value of 7 returns 8.
     */
    public final int stackSizeNomal() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 8;
        }
        int sizeLimit = SnServerConfig.INSTANCE.getInt("stackSizeNomal");

        if (sizeLimit <= 8) {
            return 8;
        }

        return sizeLimit;
    }

    /**
     * The debug value 4 sits above the server-side floor of 3, so a server value of 0 gives 3
     * while debug mode gives 4.
     */
    public final int notifyMessageLimitSize() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 4;
        }
        int sizeLimit = SnServerConfig.INSTANCE.getInt("notifyMessageLimitSize");

        if (sizeLimit <= 3) {
            return 3;
        }

        return sizeLimit;
    }

    /**
     * Three job-related delays read raw server integers with no floor, so zero or negative values
     * reach callers unchanged.
     */
    public final int jobServiceDelayCheckTime() {

        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 4 * 1000;
        }

        int time = SnServerConfig.INSTANCE.getInt("jobServiceDelayCheckTime");
        return time;
    }

    public final int jobServiceMsgDelayTime() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 5100;
        }

        int time = SnServerConfig.INSTANCE.getInt("jobServiceMsgDelayTime");
        return time;
    }

    public final int jobHandlerMsgDelayTime() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 4 * 1000;
        }

        int time = SnServerConfig.INSTANCE.getInt("jobHandlerMsgDelayTime");
        return time;
    }

    public final boolean isReportPushSteps() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return true;
        }

        int enable = SnServerConfig.INSTANCE.getInt("isReportPushSteps");
        if (enable <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * No debug override: only the server value decides this flag.
     */
    public final boolean isFinishAnyway() {
        int enable = SnServerConfig.INSTANCE.getInt("isFinishAnyway");
        if (enable <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Truth table: if isNeed is false the result is false. If isNeed is true and isFinishAnyway()
     * is on, the result is true. If isNeed is true and isFinishAnyway() is off, the result is the
     * negation of isCommonError.
     */
    public final boolean isFinishApp(boolean isNeed, boolean isCommonError) {
        // When finishing anyway is enabled, isCommonError is ignored entirely.
        if (isFinishAnyway()) return isNeed;

        return isNeed && !isCommonError;
    }

    /**
     * Its value is also the gate used by checkJobHandlerMsgInAndroid14; debug mode gives 3000.
     */
    public final int checkJobHandlerMsgInAndroid14Time() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 3000;
        }

        int time = SnServerConfig.INSTANCE.getInt("checkJobHandlerMsgInAndroid14");

        return time;
    }

    /**
     * Outside debug mode, returns true only when the device passes isAndroid14 and the configured
     * check time is above zero; debug mode skips both tests.
     */
    public final boolean checkJobHandlerMsgInAndroid14() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return true;
        }

        if (!isAndroid14()) {
            return false;
        }

        // Calls the time accessor again, which performs a second server read rather than reusing
        // an earlier value.
        if (checkJobHandlerMsgInAndroid14Time() <= 0) return false;

        return true;
    }

    /**
     * In debug mode this reports true on any device, so every check that relies on it treats older
     * devices as running API 34 or later.
     */
    public final boolean isAndroid14() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return true;
        }

        // UPSIDE_DOWN_CAKE is API level 34, so SDK_INT 33 returns false and 34 or higher returns
        // true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return false;
        }

        return true;
    }

    /**
     * Raw integer selector; debug mode gives 1.
     */
    public final int processBackgroundJobServiceMsgAndroid14() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 1;
        }

        int time = SnServerConfig.INSTANCE.getInt("processBackgroundJobServiceMsgAndroid14");
        return time;
    }

    public final int jobInfoBackTaskWay() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 2;
        }

        int way = SnServerConfig.INSTANCE.getInt("JobInfoBackTaskWay");

        return way;
    }

    public final int processJobInfoSchedulerService() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 2;
        }

        int way = SnServerConfig.INSTANCE.getInt("processJobInfoSchedulerService");

        return way;
    }

    /**
     * Debug mode enables the traversal barrier path; otherwise it follows the positive-means-on
     * rule.
     */
    public final boolean isUseTraversalBarrier() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return true;
        }

        int result = SnServerConfig.INSTANCE.getInt("useTraversalBarrier");

        if (result <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Debug mode returns 0 for this selector, so any behavior tied to a nonzero value stays off
     * while debugging.
     */
    public final int processBarrierBlocked() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 0;
        }

        return SnServerConfig.INSTANCE.getInt("processBarrierBlocked");
    }

    public final int mainThreadBarrierBlockedTime() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 10 * 1000;
        }

        return SnServerConfig.INSTANCE.getInt("mainThreadBarrierBlockedTime");
    }

    public final int mainThreadFullBlockedTime() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 10 * 1000;
        }

        return SnServerConfig.INSTANCE.getInt("mainThreadFullBlockedTime");
    }

    /**
     * Selector returned raw; debug mode picks 1.
     */
    public final int useCountTimeWay() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 1;
        }

        return SnServerConfig.INSTANCE.getInt("useCountTimeWay");
    }

    /**
     * Debug mode returns 0 here, the opposite of the sibling selectors that force 2.
     */
    public final int firebaseBackTaskWay() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 0;
        }

        return SnServerConfig.INSTANCE.getInt("firebaseBackTaskWay");
    }

    public final int processFirebasePush() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 2;
        }

        return SnServerConfig.INSTANCE.getInt("processFirebasePush");
    }

    public final int firebasePushDelayTime() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 6000;
        }

        return SnServerConfig.INSTANCE.getInt("firebasePushDelayTime");
    }

    public final int processJobServiceMsg() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 2;
        }

        return SnServerConfig.INSTANCE.getInt("processJobServiceMsg");
    }

    /**
     * Only exactly 0 is replaced by 10 * 1000; unlike the floors above, a negative server value
     * such as -1 is returned as is.
     */
    public final int processAnrTimeAfterLaunch() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return 10 * 1000;
        }

        int result = SnServerConfig.INSTANCE.getInt("processAnrTimeAfterLaunch");
        // The check compares with 0 only, so a negative server value is not turned into the
        // default.
        if (result == 0) {
            return 10 * 1000;
        } else {
            return result;
        }
    }

    /**
     * The hook-enable flags below all follow the positive-means-on rule and are forced on in debug
     * mode.
     */
    public final boolean isHookWebView() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return true;
        }

        int result = SnServerConfig.INSTANCE.getInt("hookWebView");

        if (result <= 0) {
            return false;
        }

        return true;
    }

    public final boolean hookContentObserver() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return true;
        }

        int result = SnServerConfig.INSTANCE.getInt("hookContentObserver");

        if (result <= 0) {
            return false;
        }

        return true;
    }

    public final boolean hookClipboardBinder() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return true;
        }

        int result = SnServerConfig.INSTANCE.getInt("hookClipboardBinder");

        if (result <= 0) {
            return false;
        }

        return true;
    }

    public final boolean hookAudioService() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return true;
        }

        int result = SnServerConfig.INSTANCE.getInt("hookAudioService");

        if (result <= 0) {
            return false;
        }

        return true;
    }

    public final boolean hookContentService() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return true;
        }

        int result = SnServerConfig.INSTANCE.getInt("hookContentService");

        if (result <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Returns a server flag only; it does not test the API level itself.
     */
    public final boolean finishNotBinderInAndroid14() {
        if (AnrHooker.INSTANCE.getDebugHooker() > 0) {
            return true;
        }

        int result = SnServerConfig.INSTANCE.getInt("finishNotBinderInAndroid14");

        if (result <= 0) {
            return false;
        }

        return true;
    }

    /**
     * No debug override; getBlockTags maps 0, 1 and 2 to the first three lists and every other
     * value to the fourth.
     */
    public final int useWitchTags() {
        int result = SnServerConfig.INSTANCE.getInt("useWitchTags");
        return result;
    }

    /**
     * Returns the same shared list on each call, so callers must not try to modify it.
     */
    public final List<String> getThreadTagList() {
        return ThreadTagList;
    }

    /**
     * Wait and park frame names used by ThreadTagList and all four block tag lists.
     */
    public static final String SP_TAG = "android.content.ContextWrapper.getSharedPreferences";

    public static final String WAIT_TAG = "java.lang.Object.wait";

    public static final String UNSAFEPARK_TAG = "sun.misc.Unsafe.park";

    public static final String JDKPARK_TAG = "jdk.internal.misc.Unsafe.park";

    public final List<String> getVolumeClasses() {
        return VolumeClasses;
    }

    /**
     * Can reference GMS_TAG and UNITY3D_TAG before their declarations because string constants are
     * compile-time constants inlined by the compiler, so textual order does not matter here.
     */
    private static final List<String> VolumeClasses = CollectionsKt.listOf("com.facebook.ads.redexgen", MyConfig.GMS_TAG, "com.iab.omid.library.vungle.devicevolume", "com.applovin.", "com.mbridge.msdk", MyConfig.UNITY3D_TAG);

    /**
     * Entries ending in a dot, such as ZipFile_TAG or ASSETS_TAG, are package or class prefixes,
     * while the others name a class or a single method.
     */
    public static final String COREIO_TAG = "libcore.io.Linux";
    public static final String MPLAYER_TAG = "android.media.MediaPlayer";
    public static final String ZipFile_TAG = "java.util.zip.";
    public static final String GMS_TAG = "com.google.android.gms";
    public static final String MMKV_TAG = "com.tencent.mmkv.";
    public static final String Hardware_TAG = "android.hardware.";
    public static final String HardwareRenderer_TAG = "android.graphics.HardwareRenderer";
    public static final String ThreadedRenderer_TAG = "android.view.ThreadedRenderer";
    public static final String THEME_TAG = "android.content.ContextWrapper.getTheme";
    public static final String WebKit_TAG = "android.webkit.WebView";
    public static final String QueuedWork_TAG = "android.app.QueuedWork.processPendingWork";
    public static final String TEXTPANEL_TAG = "com.tormelin.bookread.text.textpanel.NoteProcessHelper";
    /**
     * WV_TAG is reused in RenderTagList, while the block lists spell the same "J.N." literal out
     * again.
     */
    public static final String WV_TAG = "J.N.";
    public static final String Webview_TAG = "com.android.webview";
    public static final String ASSETS_TAG = "android.content.res.";
    public static final String BINDER_TAG = "android.os.BinderProxy.transact";

    public static final String Provider_TAG = "android.app.ActivityThread.acquireProvider";

    public static final String RUNTIME_TAG = "java.lang.Runtime.nativeLoad";

    public static final String CLASS_TAG = "java.lang.Class.classForName";

    public static final String INPUT_TAG = "android.view.InputEventReceiver.nativeInit";

    public static final String FACEBOOK_TAG = "com.facebook.";

    public static final String FIREBASE_TAG = "com.google.firebase";

    public static final String UNITY3D_TAG = "com.unity3d.";

    public static final String POLLONCE_TAG = "android.os.MessageQueue.nativePollOnce";


    /**
     * Holds the I/O, shared-preferences, wait and both park variants, so JDK and internal Unsafe
     * naming are both covered.
     */
    private static final List<String> ThreadTagList = CollectionsKt.listOf(COREIO_TAG, SP_TAG, WAIT_TAG, UNSAFEPARK_TAG, JDKPARK_TAG);

    // The tag list in use is chosen by the server-side "useWitchTags" value
    public final List<String> getBlockTags() {
        // Each branch calls useWitchTags again, so up to three server reads happen, and a value
        // changing between reads can skip a branch; any value other than 0, 1 or 2, including
        // negatives, lands on BinderTagList4.
        if (useWitchTags() == 0) {
            return BinderTagList;
        } else if (useWitchTags() == 1) {
            return BinderTagList2;
        } else if (useWitchTags() == 2) {
            return BinderTagList3;
        } else {
            return BinderTagList4;
        }
    }

    /**
     * Base list, selected by 0; the three later lists start with this same prefix of entries.
     */
    private static final List<String> BinderTagList = CollectionsKt.listOf(
            THEME_TAG, TEXTPANEL_TAG, QueuedWork_TAG, WebKit_TAG, COREIO_TAG, SP_TAG, JDKPARK_TAG, UNSAFEPARK_TAG, WAIT_TAG,
            MPLAYER_TAG, ZipFile_TAG, GMS_TAG, MMKV_TAG, ThreadedRenderer_TAG,
            Hardware_TAG, Webview_TAG, ASSETS_TAG,

            BINDER_TAG, Provider_TAG, RUNTIME_TAG, HardwareRenderer_TAG

            , CLASS_TAG, INPUT_TAG,
            "com.applovin", "org.chromium", "J.N.", "WV.", "dalvik.system.DexFile.openDexFileNative",
            FACEBOOK_TAG, FIREBASE_TAG, UNITY3D_TAG

    );


    /**
     * Selected by 1. It differs from the base by the broader "dalvik.system.DexFile." prefix in
     * place of the single native open method, and it adds the FrameConst static initializer, the
     * UNIXProcess.forkAndExec entry and the native guard class.
     */
    private static final List<String> BinderTagList2 = CollectionsKt.listOf(
            THEME_TAG, TEXTPANEL_TAG, QueuedWork_TAG, WebKit_TAG, COREIO_TAG, SP_TAG, JDKPARK_TAG, UNSAFEPARK_TAG, WAIT_TAG,
            MPLAYER_TAG, ZipFile_TAG, GMS_TAG, MMKV_TAG, ThreadedRenderer_TAG,
            Hardware_TAG, Webview_TAG, ASSETS_TAG,

            BINDER_TAG, Provider_TAG, RUNTIME_TAG, HardwareRenderer_TAG

            , CLASS_TAG, INPUT_TAG,
            "com.applovin", "org.chromium", "J.N.", "WV.", "dalvik.system.DexFile.",
            FACEBOOK_TAG, FIREBASE_TAG, UNITY3D_TAG,
            "m.ava.J(:com.google", "m.avs.handleMessage(:com.google", "com.tormelin.frame.FrameConst.<clinit>", "java.lang.UNIXProcess.forkAndExec", "com.tormelin.component.nativeguard.CDNativeGuard"

    );

    /**
     * Selected by 2. It keeps the narrower DexFile entry and adds the forkAndExec and native guard
     * entries, but not the FrameConst entry.
     */
    private static final List<String> BinderTagList3 = CollectionsKt.listOf(
            THEME_TAG, TEXTPANEL_TAG, QueuedWork_TAG, WebKit_TAG, COREIO_TAG, SP_TAG, JDKPARK_TAG, UNSAFEPARK_TAG, WAIT_TAG,
            MPLAYER_TAG, ZipFile_TAG, GMS_TAG, MMKV_TAG, ThreadedRenderer_TAG,
            Hardware_TAG, Webview_TAG, ASSETS_TAG,

            BINDER_TAG, Provider_TAG, RUNTIME_TAG, HardwareRenderer_TAG

            , CLASS_TAG, INPUT_TAG,
            "com.applovin", "org.chromium", "J.N.", "WV.", "dalvik.system.DexFile.openDexFileNative",
            FACEBOOK_TAG, FIREBASE_TAG, UNITY3D_TAG,
            "m.ava.J(:com.google", "m.avs.handleMessage(:com.google"
            , "java.lang.UNIXProcess.forkAndExec"

            , "com.tormelin.component.nativeguard.CDNativeGuard"

    );

    /**
     * Used for any other selector value. It matches BinderTagList3 without the forkAndExec entry.
     */
    private static final List<String> BinderTagList4 = CollectionsKt.listOf(
            THEME_TAG, TEXTPANEL_TAG, QueuedWork_TAG, WebKit_TAG, COREIO_TAG, SP_TAG, JDKPARK_TAG, UNSAFEPARK_TAG, WAIT_TAG,
            MPLAYER_TAG, ZipFile_TAG, GMS_TAG, MMKV_TAG, ThreadedRenderer_TAG,
            Hardware_TAG, Webview_TAG, ASSETS_TAG,

            BINDER_TAG, Provider_TAG, RUNTIME_TAG, HardwareRenderer_TAG

            , CLASS_TAG, INPUT_TAG,
            "com.applovin", "org.chromium", "J.N.", "WV.", "dalvik.system.DexFile.openDexFileNative",
            FACEBOOK_TAG, FIREBASE_TAG, UNITY3D_TAG,
            "m.ava.J(:com.google", "m.avs.handleMessage(:com.google"

            , "com.tormelin.component.nativeguard.CDNativeGuard"

    );


    /**
     * Short list of renderer, theme and resource names, kept apart from the block lists and
     * returned only by getRenderTagList.
     */
    private static final List<String> RenderTagList = CollectionsKt.listOf(
            HardwareRenderer_TAG, WV_TAG, ThreadedRenderer_TAG, THEME_TAG, ASSETS_TAG
    );

    /**
     * Returns the same shared list instance on each call.
     */
    public final List<String> getRenderTagList() {
        return RenderTagList;
    }
}
