/*
 * Runs the cold-start flow: once setContentView runs, it schedules a privacy check on idle and
 * shows the privacy dialog until the user agrees, then sets up the session, the open count and
 * analytics. After that it starts five independent gates, for the database, the guide step, the
 * session check, the ads decision and link setup. Each gate sets one boolean flag from its own
 * callback or timeout, and its completion path then calls tryEnterMain. tryEnterMain opens the
 * main Changdu screen and finishes this activity only when all five flags are true, so the gates
 * may finish in any order. Timeouts of 3 and 5 seconds keep the session and ads gates from
 * blocking forever. Weak references let late callbacks skip an activity that is gone.
 */
package com.tormelin.common.guide;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cd.ads.AdsControl;
import com.cd.ads.FunReduceInitCallback;
import com.tormelin.APMLineWorker;
import com.tormelin.ActivityHolder;
import com.tormelin.ApplicationInit;
import com.tormelin.PackCompatConfig;
import com.tormelin.R;
import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.advertise.AdvertisePrepareHelper;
import com.tormelin.advertise.AdvertiseSdkTypeHelper;
import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.analytics.AnalyticsSa;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.db.AppDBHelper;
import com.tormelin.db.DBInit;
import com.tormelin.frame.FrameConst;
import com.tormelin.frame.Utils;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.home.Changdu;
import com.tormelin.home.DialogConst;
import com.tormelin.home.DynamicLinkHandler;
import com.tormelin.home.PrivacyAlertDialog;
import com.tormelin.home.callback.AutoLoginCallBack;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.splash.SimpleSplashFragment;
import com.tormelin.storage.KVFactory;
import com.tormelin.taghandler.FontCTagHandler;
import com.tormelin.tracking.TrackExpose;
import com.tormelin.zone.CDWebViewActivity;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.zone.sessionmanage.UserSessionInfo;
import com.tormelin.zone.sessionmanage.action.AutoLoginHandle;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 冷启动流程
 */
@TrackExpose(pageId = "10005")
public class Guide2Activity extends BaseActivity implements ActivityHolder, GuideRouter {

    public static final boolean DEBUG_ENABLED = false;
    /**
     * Key in the "setting" store holding the launch count that initAppAfterPrivacy reads,
     * increments and writes back.
     */
    public static final String APP_OPEN_COUNT_KEY = "appOpenCount";
    public static final String TAG = "Guide2Activity";

    // --- fields ---

    // 以下标记全部为 true 后才进入主页
    public boolean dbInitDone = false;
    /**
     * Set on STEP_COMPLETE; it also stops goToSplashStep, showSplashOrSkip and dispatchFirstStep
     * from replaying the splash after the step has finished.
     */
    public boolean stepCompleted = false;
    /**
     * Set once by markSessionChecked, from either login callback, from the 3-second timeout, or at
     * once when an ad SDK type is already stored.
     */
    public boolean sessionChecked = false;
    /**
     * Set once by markAdsReady, from APMLineWorker's callback or the delayMillis timeout; together
     * with sessionChecked it also triggers initAdvertise.
     */
    public boolean adsReady = false;
    /**
     * Set at once when a web user-agent string is already stored, or after DynamicLinkHandler.init
     * has run or thrown on the delayed task.
     */
    public boolean linkHandled = false;

    /**
     * Login timeout posted through FrameConst, so it is removed through FrameConst.removeCallbacks
     * rather than removeWork.
     */
    public Runnable splashTimeoutTask;
    /**
     * Ads timeout scheduled with delayWork, so it is cancelled with removeWork.
     */
    public Runnable delayedTimeoutTask = null;
    // 当前显示的 Fragment
    public Fragment currentFragment;
    /**
     * Ads gate timeout: after 5000 ms the task from startDelayedInit marks ads ready with ok
     * false.
     */
    public long delayMillis = 5 * 1000L;

    // =========================================================
    // 生命周期
    // =========================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.BookShelfActivity);
        // The privacy check is not started here; setContentView schedules it on idle.
        inflateAsync(R.layout.guide_layout, null);
        SmartBarUtils.hideBottomUIMenu(this);
        AnalyticsSa.onAppLaunch();
        KVFactory.getDefault().putBoolean("is_gender_first_tag", false);
    }

    @Override
    public void onDestroy() {
        // Both timers are removed before super.onDestroy so neither fires into this activity;
        // their runnables also re-check Utils.isDestroyed.
        cancelSplashTimeout();
        this.currentFragment = null;
        cancelPendingTimeout();
        super.onDestroy();
    }

    /**
     * Idempotent: the field is nulled after removal, so markSessionChecked and onDestroy can both
     * call this.
     */
    public void cancelSplashTimeout() {
        if (splashTimeoutTask != null) {
            FrameConst.removeCallbacks(splashTimeoutTask);
            splashTimeoutTask = null;
        }
    }

    /**
     * Called from markAdsReady, tryEnterMain and onDestroy; nulling the field turns later calls
     * into no-ops.
     */
    public final void cancelPendingTimeout() {
        if (delayedTimeoutTask != null) {
            removeWork(delayedTimeoutTask);
            delayedTimeoutTask = null;
        }
    }

    // =========================================================
    // 入口：初始化 App 后进入引导
    // =========================================================

    public void initAppAfterPrivacy(Bundle savedInstanceState) {
        DialogConst.reset();
        DialogConst.pendingShow = false;

        // Failures in resource preparation are swallowed so the launch flow continues.
        try {
            ResourceUtils.prepare();
        } catch (Throwable e) {
            e.getMessage();
        }

        // A privacy result of 1 (agreed) or 2 (refused) is reported once and then reset to 0, so
        // later launches do not report it again.
        if (com.tormelin.mainutil.tutil.Utils.getPrivacyDialogResult() == 1) {
            PrivacyAlertDialog.reportPrivacyChoice(true);
            com.tormelin.mainutil.tutil.Utils.setPrivacyDialogResult(0);
        } else if (com.tormelin.mainutil.tutil.Utils.getPrivacyDialogResult() == 2) {
            PrivacyAlertDialog.reportPrivacyChoice(false);
            com.tormelin.mainutil.tutil.Utils.setPrivacyDialogResult(0);
        }

        // A session seed and session id are generated only when no session id exists yet.
        if (TextUtils.isEmpty(ApplicationInit.getSessionId())) {
            ApplicationInit.sessionSeed = Utils.newSessionSeed();
            NetWriter.setSessionID(com.tormelin.mainutil.tutil.Utils.buildSessionId(ApplicationInit.appContext));
        }
        // Defaults to true, so a fresh install with no stored PushInfo flag counts as a first
        // install until STEP_COMPLETE clears it.
        ApplicationInit.isFirstInstall = KVFactory.getByName("PushInfo").getBoolean("isFirstInstall", true);

        // 统计打开次数
        if (!ApplicationInit.isFirstInstall && !KVFactory.getByName("setting").contains(APP_OPEN_COUNT_KEY)) {
            // A non-first install with no stored count is treated as long-used: 99 becomes 100
            // after the increment, which skips the first-open branches that test appOpenCount == 1
            // or <= 1.
            ApplicationInit.appOpenCount = 99;
        } else {
            ApplicationInit.appOpenCount = KVFactory.getByName("setting").getInt(APP_OPEN_COUNT_KEY, 0);
        }
        // Example: a first install with no key reads 0, increments to 1 and stores 1; the next
        // launch reads 1 and stores 2.
        ApplicationInit.appOpenCount++;
        KVFactory.getByName("setting").putInt(APP_OPEN_COUNT_KEY, ApplicationInit.appOpenCount);
        // The first open sets HAS_SHOW_SETTING_CHANGE_KEY to 1; later opens set it to 0 only when
        // it was never stored, and leave an existing value alone.
        if (ApplicationInit.appOpenCount == 1) {
            KVFactory.getByName("setting").putInt("HAS_SHOW_SETTING_CHANGE_KEY", 1);
        } else {
            int hasShow = KVFactory.getByName("setting").getInt("HAS_SHOW_SETTING_CHANGE_KEY", -1);
            if (hasShow == -1) {
                KVFactory.getByName("setting").putInt("HAS_SHOW_SETTING_CHANGE_KEY", 0);
            }
        }

        logIdentityLink();
        AnalyticsManager.getInstance().onEvent(this, "open_app", null);

        // Each call below starts one gate. Their order does not matter for the final check,
        // because tryEnterMain needs all flags together. appOpenCount must already be set, since
        // the login and splash steps read it.
        initDatabase();
        runAutoLoginAndTimeout();
        dispatchFirstStep();
        startDelayedInit();
        prepareWebAgent();
    }

    /**
     * Logs "userId,sessionId,distributor", with "not registered" when there is no user session and
     * "not granted" when the session id is empty.
     */
    public final void logIdentityLink() {
        UserSessionInfo userInfo = SessionManage.sessionInfo;
        String userId = (userInfo == null)
                ? "not registered"
                : String.valueOf(userInfo.getUserId());

        String sessionId = StringUtil.isEmpty(ApplicationInit.getSessionId())
                ? "not granted"
                : ApplicationInit.getSessionId();

        String distributor = Utils.getDistributor();

        String idInfo = userId + "," + sessionId + "," + distributor;

        AnalyticsManager.getInstance().logEvent("IdentityLink", idInfo);
    }

    // =========================================================
    // 引导流程
    // =========================================================

    @Override
    public void onGuideStep(int step) {
        // Steps chain synchronously: PRELOAD goes to SPLASH, SPLASH either completes at once or
        // shows the splash fragment, and COMPLETE opens the step gate.
        switch (step) {
            case STEP_PRELOAD:
                goToSplashStep();
                break;

            case STEP_SPLASH:
                showSplashOrSkip();
                break;

            case STEP_COMPLETE:
                stepCompleted = true;
                // The first-install flag is cleared both in memory and in PushInfo, so later
                // launches read false.
                if (ApplicationInit.isFirstInstall) {
                    ApplicationInit.isFirstInstall = false;
                    KVFactory.getByName("PushInfo").putBoolean("isFirstInstall", false);
                }
                tryEnterMain();
                break;
        }
    }

    @Override
    public void saveSplashKey(String key, int step) {
        // Only a key reported with STEP_COMPLETE is stored; keys for other steps are ignored.
        if (step == STEP_COMPLETE) {
            KVFactory.getDefault().putString("splash_key", key);
        }
    }

    public void goToSplashStep() {
        // Once the step gate is open, the guide does not advance again.
        if (stepCompleted) {
            return;
        }

        onGuideStep(STEP_SPLASH);
    }

    public final void showSplashOrSkip() {
        if (stepCompleted) return;

        // On the first open (appOpenCount 1) the splash is skipped and the step completes at once;
        // from the second open on, SimpleSplashFragment is shown, with STEP_COMPLETE as the
        // fallback step.
        if (ApplicationInit.appOpenCount <= 1) {
            onGuideStep(STEP_COMPLETE);
        } else {
            Bundle bundle = new Bundle();
            Fragment fragment = new SimpleSplashFragment();
            bundle.putBoolean("cold_launch", true);
            fragment.setArguments(bundle);
            showFragment(fragment, STEP_COMPLETE);
        }
    }

    public final void showFragment(final Fragment fragment, final int step) {
        // When the activity is paused, or when the transaction throws, the fragment is skipped and
        // the flow jumps straight to the given step, so the gate still opens.
        if (!isPaused()) {
            try {
                FragmentManager fm = this.getSupportFragmentManager();
                if (fm != null && !fm.isDestroyed()) {
                    FragmentTransaction ft = fm.beginTransaction();
                    // Kept so that onActivityResult can forward results to the shown fragment.
                    this.currentFragment = fragment;
                    ft.replace(R.id.content, fragment);
                    ft.commit();
                }
                return;
            } catch (Exception e) {
                e.getMessage();
            }
        }
        // 界面不可用时直接进入下一步
        onGuideStep(step);
    }

    public final void beginGuideFlow() {
        dispatchFirstStep();
    }

    // =========================================================
    // DB 初始化
    // =========================================================
    public final void initDatabase() {
        // The weak reference keeps a slow database thread from holding a finished activity; each
        // hop checks it again.
        final WeakReference<Guide2Activity> activityRef = new WeakReference<Guide2Activity>(this);
        AppDBHelper.runOnDbThread(new Runnable() {
            @Override
            public void run() {
                File db = Guide2Activity.this.getDatabasePath(AppDBHelper.getDatabaseName(ApplicationInit.appContext));
                // Migration and first-time setup run only when the database file is missing; an
                // existing database goes straight to the UI callback.
                if (db == null || !db.exists()) {
                    // The two migrations sit in separate try blocks, so a failure in one still
                    // lets the other and initDatabase run. Success in either one sets
                    // KEY_CLOUD_SHELF_ASYNC.
                    try {
                        if (DBInit.migrateOldDatabase(ApplicationInit.appContext)) {
                            KVFactory.getDefault().putBoolean("KEY_CLOUD_SHELF_ASYNC", true);
                        }
                    } catch (Throwable e) {
                        e.getMessage();
                    }
                    try {
                        if (DBInit.migrateOldShelf(ApplicationInit.appContext)) {
                            KVFactory.getDefault().putBoolean("KEY_CLOUD_SHELF_ASYNC", true);
                        }
                    } catch (Throwable e) {
                        e.getMessage();
                    }
                    DBInit.initDatabase(ApplicationInit.appContext, true);

                }
                Guide2Activity self = activityRef.get();
                if (self == null) {
                    return;
                }
                // The flag is written on the UI thread, where tryEnterMain reads all the flags.
                self.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Guide2Activity self1 = activityRef.get();
                        if (self1 == null) {
                            return;
                        }
                        setDbInitDone(self1, true);
                        self1.tryEnterMain();
                    }
                });
            }
        });
    }

    public final void prepareWebAgent() {
        // A stored web user-agent string opens the link gate at once, without the delayed link
        // setup.
        if (KVFactory.getDefault().getString("KEY_WEB_USER_AGENT_STRING", null) != null) {
            linkHandled = true;
            tryEnterMain();
            return;
        }
        final WeakReference<Guide2Activity> activityRef = new WeakReference<>(this);
        // After a 1000 ms delay the link setup runs; a failure is reported, not thrown, so the
        // gate opens either way.
        FrameConst.executeDelayed(this, new Runnable() {
            public void run() {
                try {
                    DynamicLinkHandler.init();
                } catch (Throwable t) {
                    AnalyticsSa.reportException(t);
                }

                final Guide2Activity self = activityRef.get();
                if (Utils.isDestroyed(self)) {
                    return;
                }
                // Back on the UI thread, where every flag is written and read.
                self.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLinkHandled(self, true);
                        self.tryEnterMain();
                    }
                });
            }
        }, 1000L);
    }

    // =========================================================
    // 广告初始化
    // =========================================================

    public final void initAdvertise() {
        // Skipped once the factory reports that it is initialized; otherwise init is handed to
        // FrameConst.execute rather than run inline.
        if (AdvertiseFactory.isInitialized()) return;
        FrameConst.execute(new Runnable() {
            public void run() {
                AdvertiseFactory.init();
            }
        });
    }

    /**
     * Shortcut that forces the step gate open.
     */
    public final void skipToNextStep() {
        this.onGuideStep(STEP_COMPLETE);
    }

    /**
     * Both branches send STEP_PRELOAD, so the open count does not change the first step; nothing
     * happens once the step gate is open.
     */
    public void dispatchFirstStep() {
        if (stepCompleted) return;
        if (ApplicationInit.appOpenCount > 1) {
            onGuideStep(STEP_PRELOAD);
        } else {
            this.onGuideStep(STEP_PRELOAD);
        }
    }

    public void tryEnterMain() {
        // Ad initialization may start as soon as the session and ads gates are open, before the
        // other gates finish.
        if (sessionChecked && (adsReady)) {
            initAdvertise();
        }

        // All five gates must be open; each one is raised by a different callback, so whichever
        // callback arrives last performs the launch.
        if (dbInitDone && stepCompleted && adsReady && sessionChecked && linkHandled) {
            if (Utils.isDestroyed(this)) {
                return;
            }
            cancelPendingTimeout();
            try {
                Intent intent = new Intent(this, Changdu.class);
                // CLEAR_TOP removes any activities above an existing Changdu instance in the task
                // instead of stacking a new one on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("cold_launch", true);
                intent.putExtra("first_select_gender", KVFactory.getDefault().getInt("first_select_gender", -1));
                // Extras from the intent that launched this activity are copied through to the
                // main screen.
                Bundle bundle = getIntent() == null ? null : getIntent().getExtras();
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                startActivity(intent);
                // Finishing removes the guide from the back stack; if the launch throws, the error
                // is swallowed and finish is not reached.
                finish();
            } catch (Throwable e) {
            }
        }
    }

    // =========================================================
    // 自动登录 + 超时
    // =========================================================

    public final void runAutoLoginAndTimeout() {
        // 已有广告 SDK 类型时无需等待登录结果
        if (AdvertiseSdkTypeHelper.getSdkType(-1) != -1) {
            // With an ad SDK type already stored, the session gate opens without waiting for
            // auto-login.
            markSessionChecked();
            return;
        }

        // Here isColdLaunch means the very first open (count 1), not every cold start.
        final boolean isColdLaunch = (ApplicationInit.appOpenCount == 1);
        // 首次打开时预加载广告
        if (isColdLaunch) {
            AdvertisePrepareHelper.prepare();
        }
        final WeakReference<Guide2Activity> activityRef = new WeakReference<Guide2Activity>(this);

        // Either login callback opens the session gate. A successful response (resultState 10000)
        // also stores the ad SDK type, so later launches pass the early check above.
        AutoLoginHandle.INSTANCE.autoLogin(this, true, isColdLaunch, new AutoLoginCallBack(0) {
            @Override
            public void onUserInfo(ProtocolData.GetUserInfoResponse response) {
                Guide2Activity guide2Activity = activityRef.get();
                if (Utils.isDestroyed(guide2Activity)) {
                    return;
                }
                if (response != null && response.resultState == 10000) {
                    AdvertiseSdkTypeHelper.saveSdkType(response.adInitType);
                }
                onSessionChecked(guide2Activity);
            }

            @Override
            public void onFinished() {
                Guide2Activity guide2Activity = activityRef.get();
                if (Utils.isDestroyed(guide2Activity)) {
                    return;
                }
                onSessionChecked(guide2Activity);
            }
        });

        // Fallback: after 3000 ms the session gate opens even if login never calls back;
        // markSessionChecked cancels this task when login answers first.
        FrameConst.postDelayed(splashTimeoutTask = new Runnable() {
            @Override
            public void run() {
                Guide2Activity guide2Activity = activityRef.get();
                if (Utils.isDestroyed(guide2Activity)) {
                    return;
                }
                onSessionChecked(guide2Activity);
            }
        }, 3000);
    }

    /**
     * Idempotent: the first of the login response, login finish or timeout opens the gate, and
     * later calls only cancel the timer.
     */
    @MainThread
    public final void markSessionChecked() {
        cancelSplashTimeout();
        if (sessionChecked) {
            return;
        }

        sessionChecked = true;
        tryEnterMain();
    }

    /**
     * Static bridge that the anonymous callbacks use to reach the activity.
     */
    public static void onSessionChecked(Guide2Activity guide2Activity) {
        guide2Activity.markSessionChecked();
    }

    public final void startDelayedInit() {
        final WeakReference<Guide2Activity> activityRef = new WeakReference<Guide2Activity>(this);
        // 超时后按未完成处理
        delayWork(delayedTimeoutTask = new Runnable() {
            @Override
            public void run() {
                Guide2Activity guide2Activity = activityRef.get();
                if (Utils.isDestroyed(guide2Activity)) {
                    return;
                }
                onAdsReady(guide2Activity, false);
            }
        }, delayMillis);
        // Whichever comes first, APMLineWorker's result or the delayMillis timeout, decides the
        // ads gate; markAdsReady ignores the later one.
        APMLineWorker.start(this, new FunReduceInitCallback() {

            @Override
            public void onInitFinished(boolean b) {
                Guide2Activity guide2Activity = activityRef.get();
                if (Utils.isDestroyed(guide2Activity)) {
                    return;
                }
                onAdsReady(guide2Activity, b);
            }
        });
    }

    public static void onAdsReady(Guide2Activity guide2Activity, boolean b) {
        guide2Activity.markAdsReady(b);
    }

    /**
     * These static setters only write the flag, so their callers follow them with tryEnterMain.
     */
    public static void setDbInitDone(Guide2Activity guide2Activity, boolean b) {
        guide2Activity.dbInitDone = b;
    }

    public static void setLinkHandled(Guide2Activity guide2Activity, boolean b) {
        guide2Activity.linkHandled = b;
    }

    /**
     * The ok value sets the ad state only on the first call. Example: a check that finishes with
     * ok true while isFunReduce is true disables ads; the timeout passes false, which leaves ads
     * enabled.
     */
    public final void markAdsReady(boolean ok) {
        cancelPendingTimeout();
        if (adsReady) {
            return;
        }

        adsReady = true;
        AdsControl.INSTANCE.setCallback(null);
        // The test config switch overrides the server result and always disables ads.
        if (TestConfig.getInstance().isAdClosed()) {
            AdvertiseFactory.setAdEnabled(false);
        } else {
            // Ads stay on unless the check finished and the server reduced ad functions.
            AdvertiseFactory.setAdEnabled(!(ok && AdsControl.INSTANCE.isFunReduce()));
        }
        tryEnterMain();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Errors during key dispatch are swallowed, and the event is reported as unhandled.
        try {
            return super.dispatchKeyEvent(event);
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void setContentView(View v) {
        // If the layout cannot be set, the error is reported and the step gate is forced open; the
        // privacy check is scheduled either way.
        try {
            super.setContentView(v);
        } catch (Throwable t) {
            AnalyticsSa.reportException(t);
            onGuideStep(STEP_COMPLETE);
        }

        WeakReference<Guide2Activity> activityRef = new WeakReference<>(this);
        // Deferred through workOnIdle with a weak reference, so the check is skipped if the
        // activity has been collected.
        workOnIdle(() -> runPrivacyOnIdle(activityRef));

    }

    public static void runPrivacyOnIdle(WeakReference<Guide2Activity> activityRef) {
        Guide2Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        activity.checkPrivacyAndInit(null);
    }

    /**
     * Users who agreed earlier go straight to initialization; everyone else sees the dialog, and
     * initialization waits for agreement.
     */
    public final void checkPrivacyAndInit(final Bundle savedInstanceState) {
        boolean hasAgreePrivacy = KVFactory.getDefault().getBoolean("hasAgreePrivacyOnDialog", false);
        if (hasAgreePrivacy) {
            initAppAfterPrivacy(savedInstanceState);
        } else {
            showPrivacyDialog(savedInstanceState);
        }
    }

    public final void showPrivacyDialog(final Bundle savedInstanceState) {
        // The "xxxx" placeholder in the message is replaced with the app name before the HTML is
        // parsed.
        String message = ResourceUtils.getString(R.string.privacy_alert_msg).replace("xxxx", ResourceUtils.getString(R.string.app_name));
        Spanned msg = Html.fromHtml(message, null, new FontCTagHandler(new FontCTagHandler.OnSpanClickListener() {
            @Override
            public void onSpanClick(final View widget, final int key) {
                // Clicks on the same widget within 1000 ms are ignored, so a double tap opens only
                // one page.
                if (!com.tormelin.mainutil.tutil.Utils.isClickAllowed(widget.hashCode(), 1000)) {
                    return;
                }
                // Span key 1 opens the privacy policy and key 2 the user agreement; other keys do
                // nothing.
                if (key == 1) {
                    CDWebViewActivity.start(widget.getContext(), PackCompatConfig.getPrivacyUrl());
                } else if (key == 2) {
                    CDWebViewActivity.start(widget.getContext(), PackCompatConfig.getAgreementUrl());
                }
            }
        }));

        final WeakReference<Guide2Activity> activityRef = new WeakReference<>(this);

        new PrivacyAlertDialog(this, msg, new PrivacyAlertDialog.OnDismissListener() {
            @Override
            public void onDisagree() {
                // Refusal records result 2 and closes the activity without initializing the app.
                Activity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                com.tormelin.mainutil.tutil.Utils.setPrivacyDialogResult(2);
                activity.finish();
            }


            @Override
            public void onAgree() {
                Guide2Activity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                // Agreement is stored first, so later launches skip the dialog;
                // initAppAfterPrivacy then reports result 1 and clears it right away.
                KVFactory.getDefault().putBoolean("hasAgreePrivacyOnDialog", true);
                com.tormelin.mainutil.tutil.Utils.setPrivacyDialogResult(1);
                Application application = Guide2Activity.this.getApplication();
                // The application hook runs only when the application is an ApplicationInit.
                if (application instanceof ApplicationInit) {
                    ApplicationInit.onPrivacyAgreed(((ApplicationInit) application));
                }
                activity.initAppAfterPrivacy(savedInstanceState);
            }
        }).show();
    }

    /**
     * Runnable that shows the privacy dialog for the activity held by activityRef; run reads only
     * the weak reference and does nothing once it is cleared.
     */
    static class PrivacyAlertRunnable implements Runnable {
        public final Guide2Activity activity;
        public final WeakReference<Guide2Activity> activityRef;
        public final Bundle savedInstanceState;

        public PrivacyAlertRunnable(Guide2Activity activity, WeakReference<Guide2Activity> activityRef, Bundle savedInstanceState) {
            this.activity = activity;
            this.activityRef = activityRef;
            this.savedInstanceState = savedInstanceState;
        }

        @Override
        public void run() {
            Guide2Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            showPrivacyAlert(activity, savedInstanceState);
        }
    }

    public static void showPrivacyAlert(Guide2Activity activity, Bundle savedInstanceState) {
        activity.showPrivacyDialog(savedInstanceState);
    }

    @Override
    public void enterAnimation() {
        // Zero resources turn off the transition animation on both enter and exit.
        overridePendingTransition(0, 0);
    }

    @Override
    public void exitAnimation() {
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the fragment shown by showFragment before the activity's own
        // handling.
        Fragment fragment = this.currentFragment;
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty, so back presses have no effect during the guide.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean isNeedExecuteFlingExit() {
        return false;
    }

    /**
     * Gives ActivityHolder access to this activity.
     */
    @Override
    public Activity getActivity() {
        return this;
    }
}
