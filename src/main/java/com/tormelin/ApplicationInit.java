/*
 * Application entry point that starts the app's services when a process is created. onCreate
 * decides whether this is the main process by comparing the process name with the package name,
 * then runs a fixed order of steps: storage and resources, the app context, payment callbacks,
 * network and common set-up, device id and config, session set-up, then initApp, which registers
 * factories, receivers and the activity lifecycle controller and installs the main-thread crash
 * guard last. Much of the state is static, so other classes read the device id, session data,
 * handler and context from here once onCreate has filled them. Session and SDK set-up waits until
 * the privacy terms are agreed.
 */
package com.tormelin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.advertise.AdvertiseSettings;
import com.tormelin.analytics.AnalyticsCallback;
import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.text.MediaButtonReceive;
import com.tormelin.bookread.text.ReadInit;
import com.tormelin.bookread.text.TextReaderHelper;
import com.tormelin.bookread.text.advertise.TextAdvertiseHelper;
import com.tormelin.changdulib.ChangduLib;
import com.tormelin.common.CommonConstants;
import com.tormelin.common.CommonInit;
import com.tormelin.common.data.CoilDrawable;
import com.tormelin.common.data.DataCache;
import com.tormelin.common.data.DataExecutor;
import com.tormelin.common.data.DataFactory;
import com.tormelin.common.data.DataRegistry;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.executor.ExecutorHelper;
import com.tormelin.common.guide.GuideHelper;
import com.tormelin.common.modelInterfaceImpl.StateObserver;
import com.tormelin.common.view.CommonViewResource;
import com.tormelin.db.AppDBHelper;
import com.tormelin.download.DownloadManager;
import com.tormelin.download.url.DownloadUrlConfig;
import com.tormelin.download.url.DownloadUrlProvider;
import com.tormelin.frame.FrameConst;
import com.tormelin.frameutil.FrameUtil;
import com.tormelin.widgets.receivers.ReceiverCompat;
import com.tormelin.zone.push.ConnectivityChangeBroadcastReceiver;
import com.tormelin.libutil.AppExecutors;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.net.app.NetInit;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.resource.dynamic.DynamicResource;
import com.tormelin.resource.dynamic.DynamicResourceManager;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.share.ShareManager;
import com.tormelin.storage.KVFactory;
import com.tormelin.zone.ChapterUpdateHelper;
import com.tormelin.zone.bookstore.BookStoreData;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.zone.ndaction.ActionHandler;
import com.tormelin.zone.ndaction.ToInwebAction;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.frame.activity.CdActivityLifeControllerProvider;
import com.cd.anr.hooker.AnrHooker;
import com.tormelin.zone.style.StyleViewBuilder;
import com.ralmetix.app.PayApp;
import com.ralmetix.util.PayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import fileconfig.FileSetup;
import keyholder.KeyHolder;
import payconfig.PayConfig;
import scheduler.Scheduler;
import state.StateManager;
import tracking.Tracker;

/**
 * Full initialisation runs only in the main process. Other processes get only the database, the
 * two DataRegistry factories, FrameConst.appContext and the advertise flags.
 */
public class ApplicationInit extends Application implements CdActivityLifeControllerProvider,
        androidx.work.Configuration.Provider {
    /**
     * Replaced by getPackageName() at the start of onCreate, and the main-process check compares
     * against it.
     */
    public static String packageName = "com.tormelin";
    public static long lastStartTime = -1;
    public static boolean active = true;
    /**
     * Registered in initApp for the action CommonConstants.getAction gives, and unregistered in
     * onTerminate.
     */
    private CommonReceiver commonReceiver = new CommonReceiver();
    /**
     * Keeps its initial value until initSessionAndServices runs after the privacy terms are
     * agreed, and getAndroidId returns it as it is.
     */
    private static String androidId = "";

    /**
     * In the main process onCreate replaces this with Utils.getDeviceId before
     * initSessionAndServices, which hands it to the SDK and to analytics; other processes keep the
     * initial value.
     */
    public static String deviceId = "0000000000";
    public static String deviceInfo = "";

    public static String versionCodeString;
    public static String appVersionName;
    public static int lastVersion;
    /** The server's id of the app's language (Constants.LANGUAGE_KEY); 0 until one is chosen. */
    public static int languageId;
    /** The seed the current session id is built from; a new one starts a new session. */
    public static String sessionSeed;
    public static int appOpenCount;
    public static boolean isFirstInstall;

    public static long startTime;
    public static String tempText = "";

    /**
     * In the main process this is the context from DynamicResourceManager when it gives one,
     * otherwise the application itself; other processes use the application.
     */
    public static Context appContext;

    /**
     * Created only in the main process; handleUrlAction posts to it from other threads, so it
     * needs onCreate to have run there.
     */
    public static Handler mainHandler;
    public static DataExecutor mainLooperExecutor;
    /**
     * Written from a pool thread by loadChannelCode and read elsewhere, hence volatile; null until
     * that read finishes.
     */
    public static volatile String channelCode;

    public static boolean enableFlag = true;
    public static int counter;
    public static boolean initialized;
    public static boolean optionEnabled, featureEnabled;

    private ConnectivityChangeBroadcastReceiver connectChangeReceiver;

    public String currentProcessName;

    /**
     * Set by registerMediaButton; while either is null, unregisterMediaButton does nothing.
     */
    private ComponentName mediaButtonComponent;
    private AudioManager audioManager;

    /**
     * Created in initApp, so it stays null outside the main process; then isAppForeground reports
     * true and getTopActivity null.
     */
    private static ActivityLifeController activityLifeController;

    /**
     * Any Throwable from the SDK set-up is printed and start-up carries on.
     */
    private static void initSdk()

    {
        try {
            SdkInit.getInstance().init(appContext, deviceId, new SdkListener());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from initApp, after onCreate's AppConfig.init, and copies AppConfig.serverUrl as the
     * base of both pay URLs.
     */
    private void initPayConfig() {
        PayConfig.appId = getResources().getInteger(R.integer.PAY_APP_ID);
        PayConfig.enabled = true;
        PayConfig.payVersion = getResources().getString(R.string.pay_ver);
        PayConfig.merchantId = getResources().getInteger(R.integer.PAY_MERCHANDISEID);
        PayConfig.merchantName = appContext.getResources().getString(R.string.ipay_readicon_merchandisename);
        PayConfig.coinName = appContext.getResources().getString(R.string.ipay_readicon_coin_name);

        PayConfig.baseUrl = AppConfig.serverUrl;
        PayConfig.payUrl = PayConfig.baseUrl + "/paysdk.ashx";
        // The seven slots are filled in order: merchant id and app id as numbers, then parser
        // version, version, session id, dynamic app key and sign as strings.
        PayConfig.payUrlTemplate = PayConfig.baseUrl + "/paysdk.ashx?MerchantID=%d&AppID=%d&ParserVer=%s&Ver=%s&SessionID=%s&DynamicAppKey=%s&Sign=%s";
        PayConfig.deviceKey = Utils.getDeviceKey();
    }

    /**
     * Runs on the main thread only: from any other thread it re-posts itself through mainHandler
     * and returns. A null or empty URL does nothing. One starting with "ndaction:" goes to
     * ActionDispatcher, with errors printed. Any other string is passed through
     * ToInwebAction.resolveUrl and opened with FrameUtil's URL opener.
     */
    private void handleUrlAction(final Activity activity, final String defaultUrl, final ActionHandler handler) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleUrlAction(activity, defaultUrl, handler);
                }
            });
            return;
        }

        if (!TextUtils.isEmpty(defaultUrl)) {
            if (defaultUrl.indexOf("ndaction:") == 0) {
                try {
                    ActionDispatcher.forActivity(activity).dispatch(null, defaultUrl, null, handler);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                String url = defaultUrl;
                url = ToInwebAction.resolveUrl(url);
                FrameUtil.getUrlOpener().openUrl(activity, url, handler);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapped before the base class attaches it, so getBaseContext returns the wrapped
        // context.
        base = ChangduLib.wrapContext(base);
        try {
            super.attachBaseContext(base);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * Only from API 26, where channels exist. The channel id is currentProcessName, found in
     * onCreate just before. Sound and vibration are off, lights and badge on. A failure to create
     * the channel is printed and ignored.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(currentProcessName,
                    getApplicationContext().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("");
            channel.setSound(null, null);
            channel.enableLights(true);
            channel.enableVibration(false);
            channel.setShowBadge(true);
            channel.setVibrationPattern(new long[]{0});

            try {
                NotificationManager notification = getSystemService(NotificationManager.class);
                notification.createNotificationChannel(channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds this process in the running-process list by pid. Returns null when the list is null or
     * no entry matches; onCreate's split then throws, and its catch treats the process as the main
     * one.
     */
    private String getCurrentProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
        if (runningAppProcessInfoList == null) return null;
        for (ActivityManager.RunningAppProcessInfo process : runningAppProcessInfoList) {
            if (process.pid == android.os.Process.myPid() && process.processName != null) {
                return process.processName;
            }
        }
        return null;
    }

    /**
     * Returns null if decoding throws. Requires appContext to be set.
     */
    public static Bitmap loadBitmapResource(int resId) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), resId, options);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Device info and the session id are set before initSdk and reportAppInfo, since reportAppInfo
     * sends deviceInfo. Runs from onCreate and again from onPrivacyAgreed.
     */
    public void initSessionAndServices() {
        // Nothing is set up for the user before the privacy terms are agreed: onPrivacyAgreed
        // runs this again then.
        if (!KVFactory.getDefault().getBoolean("hasAgreePrivacyOnDialog", false)) {
            return;
        }

        // Read only here, once agreement is stored.
        androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        try {
            deviceInfo = Utils.getDeviceInfo();
            NetWriter.setSessionID(Utils.buildSessionId(this));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        initSdk();
        reportAppInfo();
        SessionManage.init(this);
        ConfigInit.init(this);

        // User data and then the chapter check run on a pool thread, in that order, off the main
        // thread.
        AppExecutors.pool.execute(new Runnable() {
            @Override
            public void run() {
                Utils.initUserData(ApplicationInit.this);
                // Which books of the history and the shelf have new chapters (saved for the shelf).
                new ChapterUpdateHelper().checkUpdates(true, null);
            }
        });
    }

    /**
     * Sends the app's config ids, channel, device id and keys, version code and deviceInfo to
     * AnalyticsReporter, so deviceInfo must already be set. Errors are printed and start-up goes
     * on.
     */
    private void reportAppInfo() {
        try {
            AnalyticsReporter.init(ApplicationInit.this, AppConfig.appKey, String.valueOf(AppConfig.appId),
                    String.valueOf(getResources().getInteger(R.integer.PAY_MERCHANDISEID)), String.valueOf(AppConfig.appType),
                    "1", AppConfig.appChannel, ApplicationInit.deviceId, AppInfo.versionCode, Utils.getDeviceKey(),
                    deviceInfo, 0L, null, null, null, Utils.getBuildKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * initApp calls unregisterMediaButton right before this; on the first run that does nothing
     * because both fields are still null.
     */
    public void registerMediaButton() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // 初始化，拿到该app下的组件名，用于注册监听
        mediaButtonComponent = new ComponentName(getPackageName(), MediaButtonReceive.class.getName());
        // 注册MediaButtonEventReceiver广播
        try {
            audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example of the check: a process named exactly like the package splits into one part equal to
     * it, so it is main; a name with a ':' suffix splits into two parts and is not. If the name
     * cannot be read or split, the process counts as main.
     */
    @Override
    public void onCreate() {
        packageName = getPackageName();
        boolean mainProcess = false;
        try {
            currentProcessName = getCurrentProcessName(this);
            String[] strings = currentProcessName.split(":");
            mainProcess = (strings.length == 1 && strings[0].equals(packageName));
        } catch (Exception e) {
            mainProcess = true;
        }

        if (mainProcess) {
            createNotificationChannel();
        }

        try {
            // A JVM-wide property, set in every process before super.onCreate.
            System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        super.onCreate();

        // 数据库初始化
        AppDBHelper.init(this);

        if (mainProcess) {
            // KVFactory is set up here because initSessionAndServices and initApp read from it
            // later in this method.
            KVFactory.init(this);
            com.knightboot.spwaitkiller.SpWaitKiller.builder(this).build().work();

            FileSetup.init(this);
            Tracker.start(this);
            // initApp sets the data path again from ConfigManager later in this same onCreate.
            FileSetup.setDataPath(File.separator + getString(R.string.root_path));

            List<DynamicResource> reservedResources = new ArrayList<>();
            reservedResources.add(new CommonViewResource());
            // CommonViewResource is passed as a reserved resource, and the data directory comes
            // from ChangduLib.
            DynamicResourceManager.init(this, reservedResources, ChangduLib.getDataDir(this));
            ResourceUtils.loadResources(this);

            Context contexInside = DynamicResourceManager.getContext(this);
            // Everything below that takes appContext gets this choice, including
            // FrameConst.appContext.
            appContext = contexInside != null ? contexInside : this;

            PayUtil.init(appContext);
            // The reader is refreshed after a successful payment and after a failed login; a
            // cancel changes nothing.
            PayApp.register(new PayApp.Callback() {

                @Override
                public void onSuccess() {
                    TextReaderHelper.refresh();
                }

                @Override
                public void onLoginResult(boolean success) {
                    if (!success) {
                        TextReaderHelper.refresh();
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            appContext = this;
        }
        // Set in every process, after appContext is chosen.
        FrameConst.appContext = appContext;

        if (mainProcess) {
            // Created only if unset, so existing ones are kept.
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            if (mainLooperExecutor == null) {
                mainLooperExecutor = new DataExecutor(Looper.getMainLooper());
            }

            NetInit.init(appContext);
            CommonInit.init(appContext);
            // Set before initSessionAndServices, which passes it to the SDK and to analytics.
            deviceId = Utils.getDeviceId(appContext);
            // AppConfig and AppInfo are set up in separate try blocks, so a failure in one does
            // not skip the other; initApp reads both.
            try {
                AppConfig.init();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                AppInfo.init();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Returns at once if the privacy terms are not yet agreed; initApp below runs either
            // way.
            initSessionAndServices();
            initApp();

            // The guide is shown only when the database file already exists on disk.
            File file = getDatabasePath(AppDBHelper.getDatabaseName(this));
            if (file != null && file.exists()) {
                GuideHelper.show(this);
            }

            loadChannelCode();
            StartupTask.run(this);
        }

        // Registered in every process. Each factory ignores the context, builds a new object on
        // every create, and does nothing on release.
        DataRegistry.register(BookStoreData.class, new DataFactory() {
            @Override
            public Object create(Context context) {
                return create();
            }

            @Override
            public BookStoreData create() {
                return new BookStoreData();
            }

            @Override
            public void release(Object obj) {
            }
        });
        DataRegistry.register(KeyHolder.class, new DataFactory() {
            @Override
            public Object create(Context context) {
                return create();
            }

            @Override
            public KeyHolder create() {
                return new KeyHolder();
            }

            @Override
            public void release(Object obj) {
            }
        });

        if (mainProcess) {
            try {
                // Errors from the analytics manager are printed and the rest of start-up still
                // runs.
                AnalyticsManager.getInstance().init(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The AdvertiseFactory instance is created through FrameConst.execute rather than
            // inline.
            FrameConst.execute(new Runnable() {
                @Override
                public void run() {
                    AdvertiseFactory.getInstance();
                }
            });
            // The end of onCreate for the ANR hooker's timer, when StartupTask.run started it.
            if (AnrHooker.INSTANCE.getAppStartTime() > 0) {
                AnrHooker.INSTANCE.applicationOnCreateEnd(1);
            }
        }
        // Set in every process from boolean resources.
        AdvertiseSettings.rewardOnOtherProcess = getResources().getBoolean(R.bool.run_reward_advertise_on_other_process);
        AdvertiseSettings.rewardResultEnabled = ResourceUtils.getBoolean(R.bool.support_reward_ad_result);
    }

    /**
     * Called only from the main-process branch of onCreate, after appContext, mainHandler,
     * mainLooperExecutor and AppConfig are ready; guardMainLooper is the last step.
     */
    private void initApp() {
        SessionInit.start(this);

        FrameUtil.postTask(new ApplicationRunnable(this));
        DownloadUrlConfig.init(new DownloadUrlProvider(), new AnalyticsCallback());
        DownloadManager.init(this, DownloadUrlConfig.getUrl());
        ShareManager.init();

        // Each create builds a new CoilDrawable bound to this application, and release does
        // nothing.
        DataCache.registerFactory(new DataFactory() {
            @Override
            public Object create(Context context) {
                return create();
            }

            @Override
            public IDrawablePullover create() {
                return new CoilDrawable(ApplicationInit.this);
            }

            @Override
            public void release(Object pullover) {
            }
        });

        initPayConfig();
        FileSetup.setPackageName(packageName);
        // Overrides the data path onCreate set from the root_path string.
        FileSetup.setDataPath(ConfigManager.getInstance().getDataPath());

        StateObserver stateObserver = new StateObserver();
        StateManager.INSTANCE.registStateObserver(1, stateObserver);

        try {
            // If the package info lookup fails, appVersionName stays null.
            appVersionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        versionCodeString = Integer.toString(AppInfo.versionCode);
        // Falls back to AppInfo.defaultVersion when no version is stored, and languageId falls
        // back to 0.
        lastVersion = KVFactory.getDefault().getInt(ChangduLib.keyVersion, AppInfo.defaultVersion);
        languageId = KVFactory.getDefault().getInt(com.tormelin.changdulib.Constants.LANGUAGE_KEY, 0);
        // Runs on a pool thread that prepares its own Looper, sets up Scheduler and ExecutorHelper
        // there, then stays in Looper.loop, which keeps that thread until the looper quits.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Scheduler.start();
                ExecutorHelper.init();
                Looper.loop();
            }
        };
        AppExecutors.pool.execute(r);

        ServiceLoader.load(this);

        // Uses mainLooperExecutor, created earlier in onCreate.
        StyleViewBuilder.build(mainLooperExecutor, false, null);

        try {
            // Created once and reused; a registration failure is swallowed.
            if (connectChangeReceiver == null)
                connectChangeReceiver = new ConnectivityChangeBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(connectChangeReceiver, filter);
        } catch (Exception e) {
            e.getMessage();
        }

        // Unregistering first means a repeated call does not leave an earlier component
        // registered.
        unregisterMediaButton();
        registerMediaButton();
        AppLifecycle.getInstance().register(this);

        activityLifeController = new ActivityLifeController(this);
        // Its foreground flag and top activity back isAppForeground and getTopActivity.
        registerActivityLifecycleCallbacks(activityLifeController);

        ProcessHelper.init();

        try {
            IntentFilter filter = new IntentFilter(CommonConstants.getAction(this));
            // An app-only action: from API 33 it must say it is not exported, or it is refused.
            ReceiverCompat.registerWithFlags(this, commonReceiver, filter, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ReadInit.init();

        TextAdvertiseHelper.init();

        // Installed last, so the handler it saves as previous is whatever default handler was in
        // place after everything above.
        guardMainLooper();
    }

    /**
     * Any Throwable is printed and channelCode keeps its value.
     */
    private void loadChannelCode() {
        // 读取渠道
        AppExecutors.pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ApplicationInit.channelCode = ChannelReader.readChannel(ApplicationInit.this);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onTerminate() {
        // With the controller cleared, isAppForeground reports true and getTopActivity returns
        // null.
        if (activityLifeController != null)
            activityLifeController = null;

        unregisterReceiver(commonReceiver);
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only at TRIM_MEMORY_RUNNING_CRITICAL (15) or above: for example, TRIM_MEMORY_UI_HIDDEN
        // (20) clears the memory cache and TRIM_MEMORY_RUNNING_LOW (10) does not. The clearing
        // runs on a pool thread, and its errors are printed.
        if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
            AppExecutors.pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        DataCache.getInstance().clearMemoryCache();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void unregisterMediaButton() {
        if (audioManager != null && mediaButtonComponent != null)
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
    }

    @Override
    public ActivityLifeController getActivityLifeController() {
        return activityLifeController;
    }

    /**
     * Reads the id NetWriter holds, which initSessionAndServices sets once the privacy terms are
     * agreed.
     */
    public static String getSessionId() {
        return NetWriter.getSessionID();
    }

    /** The privacy terms were just agreed: the set-up that waited for it runs now. */
    public static void onPrivacyAgreed(ApplicationInit app) {
        app.initSessionAndServices();
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static boolean isAppForeground() {
        // Read once into a local, so the null check and the read see the same controller.
        ActivityLifeController controller = activityLifeController;
        if (controller == null) {
            return true;
        }

        return controller.foreground;
    }

    /**
     * Static entry for callers holding the application instance; the switch to the main thread is
     * done in handleUrlAction.
     */
    public static void openUrl(ApplicationInit ApplicationInit, Activity activity, String url, ActionHandler handler) {
        ApplicationInit.handleUrlAction(activity, url, handler);
    }

    // Keeps the main looper running after known framework crashes and reports them instead
    private void guardMainLooper() {
        // When a message throws out of the main loop, the main thread's uncaught-exception handler
        // gets it: a listed framework crash is logged and a nested Looper.loop() restarts message
        // processing there; a later crash escapes that loop and the for loop checks it the same
        // way. Until a crash, the main loop runs as it is.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable t) {
                // Crashes on any other thread go straight to the previous handler.
                if (thread != Looper.getMainLooper().getThread()) {
                    if (previous != null) {
                        previous.uncaughtException(thread, t);
                    }
                    return;
                }
                for (; ; ) {
                    // Matching uses the full stack-trace text, so a listed name anywhere in the
                    // trace counts. For example, a BadTokenException from showing a window is
                    // logged and the loop resumes.
                    String msg = Log.getStackTraceString(t);
                    if (msg.contains("Toast")
                            || msg.contains("SelectionHandleView")
                            || msg.contains("Magnifier.show")
                            || msg.contains("SelectionHandleView")
                            || msg.contains("ViewRootImpl.handleDragEvent")
                            || msg.contains("PinnedPopupWindow.show")
                            || msg.contains("FloatingToolbar.show")
                            || msg.contains("Context.startForegroundService) did")
                            || msg.contains("BaseInputConnection")
                            || msg.contains("getTextBeforeCursor")
                            || msg.contains("startDragAndDrop")
                            || msg.contains("dispatchDragEvent")
                            || msg.contains("TextClassificationAsyncTask")
                            || msg.contains("startSelectionActionModeAsync")
                            || msg.contains("Editor.touchPositionIsInSelection")
                            || msg.contains("BlinkHandler.finishBlink")
                            || msg.contains("TextClassificationHelper")
                            || msg.contains("AppMeasurementService")
                            || msg.contains("SuggestionsPopupWindow")
                            || msg.contains("startAddPhraseActivity")
                            || msg.contains("AsyncInputStage")
                            || msg.contains("HandleView.updatePosition")
                            || msg.contains("SFEffectsAPI")
                            || msg.contains("showContextMenu")
                            || msg.contains("onDialogDismissed")
                            || msg.contains("com.oppo.intent.action.TRANSLATE")
                            || msg.contains("SignInHubActivity")
                            || msg.contains("ProxyBillingActivity")
                            || msg.contains("AccessibilityInteractionController")
                            || msg.contains("android.view.ViewGroup.dispatchGetDisplayList")
                            || msg.contains("AlertDialogLayout")
                            || msg.contains("BadTokenException")
                            || msg.contains("Bad notification posted")
                            || msg.contains("can't deliver broadcast")
                            || msg.contains("Activity top position already set to onTop=false")
                            || msg.contains("reportSizeConfigurations")
                            || msg.contains("parameter must be a descendant of this view")
                            ) {
                        AnalyticsReporter.logError(msg);
                    } else {
                        // Anything not listed ends the process as an uncaught exception would.
                        if (previous != null) {
                            previous.uncaughtException(thread, t);
                        }
                        return;
                    }
                    try {
                        // Re-enters the main message loop from inside the handler, and a throw
                        // from it becomes the next t.
                        Looper.loop();
                    } catch (Throwable e) {
                        t = e;
                    }
                }
            }
        });
    }

    /** The activity on top (the last created or resumed), or null. */
    public static Activity getTopActivity() {
        ActivityLifeController controller = activityLifeController;
        return controller == null ? null : controller.getTopActivity();
    }

    /** Banners and other overlays are not added while the app is in the background. */
    public static boolean isOverlayBlocked() {
        return !isAppForeground();
    }

    /**
     * WorkManager starts on its first use with this (the ANR hooker's TaskManager, way 1). Work runs
     * in the main process, named after the package as onCreate's check has it; left unset, WorkManager
     * reads ApplicationInfo.processName, which may be empty (e.g. under Robolectric once the manifest
     * holds meta-data), and then schedules nothing.
     */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }
}
