/*
 * Runs an in-app update check through the Play Core update API as one step of a dialog queue.
 * checkUpdateDaily asks the server (request 1036) whether an update is offered, at most once per
 * calendar day outside test mode. If one is offered, queryUpdateInfo fetches AppUpdateInfo and
 * handleUpdateInfo starts a flexible or immediate flow. The outcomes that end the check call
 * finishUpdateFlow so the queue can move on. The static updateDownloaded flag is shared by all
 * instances: once a flexible download completes, a bottom banner is added to an activity's content
 * view, and tapping it installs the update.
 */
package com.tormelin.home;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.window.AbsPopupWindow;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.storage.KVFactory;
import com.tormelin.widgets.GradientDrawableFactory;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GoogleAppUpdateHandler implements InstallStateUpdatedListener {

    /**
     * Holds the yyyy-MM-dd date of the last successful server check. checkUpdateDaily skips the
     * check when this equals today.
     */
    public static final String UPDATE_CHECK_DAY_KEY = "GOOGLE_UPDATE_CHECK_DAY";

    /**
     * Process-wide flag. It is set when Play reports the update downloaded or the update dialog
     * returns RESULT_OK. It gates checkDownloadedUpdate and is cleared by resetUpdateDownloaded
     * and release.
     */
    public static boolean updateDownloaded;

    /**
     * Id given to the banner view so the banner methods can find it in the content FrameLayout.
     * Because of it, at most one banner is added per content view.
     */
    public static final int UPDATE_BANNER_ID = 654311;

    /**
     * Passed to startUpdateFlowForResult. onActivityResult reacts only to this code.
     */
    public static final int UPDATE_REQUEST_CODE = 668;

    /**
     * Hosts the Play update dialog. release sets it to null, after which onActivityResult returns
     * early.
     */
    public Activity activity;

    /**
     * Told through onFinished when the update step ends. When it is null, finishUpdateFlow only
     * records the step.
     */
    public DialogQueue dialogQueue;

    public AppUpdateManager appUpdateManager;

    public GoogleAppUpdateHandler(Activity activity, DialogQueue dQueue) {
        this.activity = activity;
        // The manager is built from the application context, not from the activity itself.
        this.appUpdateManager = AppUpdateManagerFactory.create(activity.getApplicationContext());
        this.dialogQueue = dQueue;
    }

    public static void resetUpdateDownloaded() {
        updateDownloaded = false;
    }

    /**
     * 如果activity存在可用的contentView时用来判断是否可以显示
     */
    public static boolean canShowBanner(Activity activity) {
        // A child activity (one with a parent) never gets a banner of its own.
        if (activity.getParent() != null) {
            return false;
        }

        FrameLayout contentLayout = activity.findViewById(android.R.id.content);
        if (contentLayout == null) {
            return false;
        }

        View banner = contentLayout.findViewById(UPDATE_BANNER_ID);

        // True only while no view with UPDATE_BANNER_ID exists under the content view.
        return banner == null;
    }

    /**
     * Shows the banner only when the freshly fetched info still reports DOWNLOADED and the
     * activity has not been collected. Otherwise the result is dropped.
     */
    public static void onUpdateDownloaded(WeakReference<Activity> activityRef, AppUpdateInfo info) {
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            Activity a = activityRef.get();
            if (a == null) {
                return;
            }

            showBanner(a);
        }
    }

    /**
     * Removes the banner from whichever ViewGroup holds it. Nothing happens for a child activity,
     * a missing content view or an absent banner.
     */
    public static void removeBanner(Activity activity) {
        if (activity.getParent() != null) {
            return;
        }

        FrameLayout contentLayout = activity.findViewById(android.R.id.content);
        if (contentLayout == null) {
            return;
        }

        View banner = contentLayout.findViewById(UPDATE_BANNER_ID);

        if (banner != null && banner.getParent() instanceof ViewGroup) {
            ViewGroup p = (ViewGroup) banner.getParent();
            p.removeView(banner);
        }
    }

    /**
     * Re-shows the banner on the given activity. The banner slot must be free and updateDownloaded
     * set, and then Play is asked again, so the banner appears only if its status is still
     * DOWNLOADED.
     */
    public static void checkDownloadedUpdate(Activity a) {
        if (!canShowBanner(a)) {
            return;
        }

        if (!updateDownloaded) {
            return;
        }

        // The weak reference lets the activity be collected while the query is pending.
        WeakReference<Activity> activityRef = new WeakReference<>(a);
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(ApplicationInit.appContext);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(info ->
                onUpdateDownloaded(activityRef, info)
        );
    }

    public static void showBanner(Activity activity) {
        if (activity.getParent() != null) {
            return;
        }
        // No banner is added while ApplicationInit reports overlays blocked.
        if (ApplicationInit.isOverlayBlocked()) {
            return;
        }
        FrameLayout contentLayout = activity.findViewById(android.R.id.content);
        if (contentLayout == null) {
            return;
        }

        // A banner already present means nothing is added, which keeps it to one per content view.
        if (contentLayout.findViewById(UPDATE_BANNER_ID) != null) {
            return;
        }

        // Full width, wrap-content height, pinned to the bottom of the content FrameLayout so it
        // overlays the page.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.BOTTOM;

        LayoutInflater layoutInflater = LayoutInflater.from(activity);

        // Inflated without a parent, so the banner's layout comes from p when it is added below.
        View banner = layoutInflater.inflate(R.layout.layout_update_google, null);
        banner.setId(UPDATE_BANNER_ID);

        AppUpdateViewHolder holder = new AppUpdateViewHolder();
        holder.bind(banner);
        holder.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is removed first, then completeUpdate asks Play to install the
                // downloaded update.
                contentLayout.removeView(banner);

                AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(ApplicationInit.appContext);
                if (appUpdateManager != null) {
                    appUpdateManager.completeUpdate();
                }
            }
        });
        contentLayout.addView(banner, p);
    }


    /**
     * Success hands the info and updateMethod to handleUpdateInfo; failure ends the step. Both
     * listeners reach the handler only through a weak reference.
     */
    public final void queryUpdateInfo(final int updateMethod) {
        WeakReference handlerRef = new WeakReference(this);
        final Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener((info) -> {
            handleUpdateInfoRef(handlerRef, updateMethod, info);
        });

        appUpdateInfoTask.addOnFailureListener((OnFailureListener) (e) -> {
            GoogleAppUpdateHandler handler = ((GoogleAppUpdateHandler) handlerRef.get());
            if (handler == null) {
                return;
            }

            handler.finishUpdateFlow();
        });
    }

    public final void handleUpdateInfo(AppUpdateInfo appUpdateInfo, int updateMethod) {
        boolean immediateAllowed = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);
        boolean flexibleAllowed = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE);

        // Goes on only when an update is available, or a developer-triggered update is in
        // progress, and Play allows at least one update type.
        if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
                && (flexibleAllowed || immediateAllowed)) {
            // A download from an earlier flexible flow is already complete, so the install banner
            // is shown and the step ends without starting a new flow.
            if(appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED){
                updateDownloaded = true;
                showBannerOnCurrentActivity();
                finishUpdateFlow();
            }else {
                try {
                    // Example: updateMethod 2 with IMMEDIATE allowed gives IMMEDIATE. Method 2
                    // without IMMEDIATE, or any other method, stays FLEXIBLE.
                    int useUpdateFlag = AppUpdateType.FLEXIBLE;
                    // updateMethod 2 asks for an immediate update when Play allows it
                    if (updateMethod == 2 && immediateAllowed) {
                        useUpdateFlag = AppUpdateType.IMMEDIATE;
                    }
                    // False means no flow was started, so the step ends here.
                    if (!appUpdateManager.startUpdateFlowForResult(appUpdateInfo, useUpdateFlag, activity, UPDATE_REQUEST_CODE)) {
                        finishUpdateFlow();
                        return;
                    }
                    // Only a flexible flow reports download progress through onStateUpdate, so the
                    // listener is registered only for it, after the flow has started.
                    if (useUpdateFlag == AppUpdateType.FLEXIBLE) {
                        appUpdateManager.registerListener(this);
                    }
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                    finishUpdateFlow();
                }
            }
        } else {
            finishUpdateFlow();
        }
    }

    public final void finishUpdateFlow() {
        // Records the "google_update" step before handing control back to the queue.
        DialogConst.record("google_update");
        if (this.dialogQueue != null) {
            this.dialogQueue.onFinished(GoogleAppUpdateHandler.class, activity);
        }
    }

    /**
     * Must be forwarded by the host activity. Any result for UPDATE_REQUEST_CODE, accepted or not,
     * ends the step; other codes are ignored. After release it does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.activity == null) {
            return;
        }
        switch (requestCode) {
            case UPDATE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // 返回RESULT_OK 表示接受了更新
                    updateDownloaded = true;
                }
                finishUpdateFlow();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the shared downloaded flag, drops the activity and detaches this install listener.
     */
    public void release() {
        updateDownloaded = false;
        this.activity = null;
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(this);
        }
    }

    @Override
    public void onStateUpdate(@NonNull InstallState state) {
        switch (state.installStatus()) {
            case InstallStatus.DOWNLOADING:
                long bytesDownloaded = state.bytesDownloaded();
                long totalBytesToDownload = state.totalBytesToDownload();
                break;
            case InstallStatus.DOWNLOADED:
                // The banner goes on the current top activity, because the activity that started
                // the flow may no longer be in front.
                updateDownloaded = true;
                showBannerOnCurrentActivity();
                finishUpdateFlow();
                break;
            // A failed or canceled download ends the step without a banner.
            case InstallStatus.FAILED:
            case InstallStatus.CANCELED:
                finishUpdateFlow();
                break;
            default:
                break;
        }
    }

    public final void showBannerOnCurrentActivity() {
        // Uses the app's top activity rather than this.activity. A child activity is swapped for
        // its parent because showBanner refuses child activities.
        Activity a = ApplicationInit.getTopActivity();
        if (a == null) {
            return;
        }
        Activity currentActivity = a.getParent() != null ? a.getParent() : a;
        showBanner(currentActivity);
    }

    public void checkUpdateDaily() {
        // Formatted in the default time zone, so "once a day" follows the device's calendar day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        String lastCheckUpdateTime = KVFactory.getDefault().getString(UPDATE_CHECK_DAY_KEY, null);
        // Skips only when already checked today and not in test mode; test mode always asks the
        // server.
        if (today.equals(lastCheckUpdateTime) && !TestConfig.getInstance().isTestMode()) {
            finishUpdateFlow();
            return;
        }

        String url = new NetWriter().url(1036);

        // The HTTP callback reaches the handler only weakly. If the handler has been collected,
        // the callback does nothing.
        WeakReference handlerRef = new WeakReference(this);

        HttpHelper.Builder builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.Response1036.class;
        builder.url = url;
        builder.requestCode = 1036;
        builder.silent = true;
        builder.callback = new HttpCallback<ProtocolData.Response1036>() {
            public void onPulled(@Nullable ProtocolData.Response1036 response) {
                GoogleAppUpdateHandler handler = (GoogleAppUpdateHandler) handlerRef.get();
                if (handler == null) {
                    return;
                }
                // Only a response with resultState 10000 stores today's date. Any other outcome
                // lets a later call on the same day retry.
                if (response != null && response.resultState == 10000) {

                    KVFactory.getDefault().putString(UPDATE_CHECK_DAY_KEY, today);

                    // The server's updateMethod is passed on to handleUpdateInfo, where 2 asks for
                    // an immediate update.
                    int updateMethod = response.updateMethod;

                    // updateMethod 1 means no update is offered
                    if (updateMethod == 1) {
                        GoogleAppUpdateHandler.finishUpdateFlowOf(handler);
                    } else {
                        GoogleAppUpdateHandler.queryUpdateInfoOf(handler, updateMethod);
                    }

                } else {
                    GoogleAppUpdateHandler.finishUpdateFlowOf(handler);
                }
            }

            public void onError(int resultCode, @Nullable Throwable throwable) {
                GoogleAppUpdateHandler handler = (GoogleAppUpdateHandler) handlerRef.get();
                if (handler == null) {
                    return;
                }
                // In test mode a network error still queries Play, with method 0, which means a
                // flexible flow.
                if (TestConfig.getInstance().isTestMode()) {
                    GoogleAppUpdateHandler.queryUpdateInfoOf(handler, 0);
                } else {
                    GoogleAppUpdateHandler.finishUpdateFlowOf(handler);
                }
            }
        };
        builder.request();
    }

    /**
     * Static bridge that lets the success listener hold the handler weakly. If the handler is
     * gone, the info is dropped and finishUpdateFlow is not called.
     */
    public static void handleUpdateInfoRef(WeakReference handlerRef, int updateMethod, AppUpdateInfo appUpdateInfo) {
        GoogleAppUpdateHandler handler = (GoogleAppUpdateHandler) handlerRef.get();
        if (handler == null) {
            return;
        }
        handler.handleUpdateInfo(appUpdateInfo, updateMethod);
    }

    public static void queryUpdateInfoOf(GoogleAppUpdateHandler handler, int updateMethod) {
        handler.queryUpdateInfo(updateMethod);
    }

    public static void finishUpdateFlowOf(GoogleAppUpdateHandler handler) {
        handler.finishUpdateFlow();
    }

    /**
     * Binds the banner's title, button and background. The button gets rounded corners and the
     * background a fixed ARGB colour with rounded corners.
     */
    public static class AppUpdateViewHolder implements AbsPopupWindow.ViewHolder {
        public TextView titleView;
        public TextView updateButton;
        public View backgroundView;

        @Override
        public void bind(View view) {
            titleView = view.findViewById(R.id.title);
            updateButton = view.findViewById(R.id.btn_update);
            backgroundView = view.findViewById(R.id.bg);

            // 22dp converted to pixels for the button's corner radius.
            int r = com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 22);

            ViewHelper.applyRoundStyle(updateButton, true, r);
            Drawable drawable = GradientDrawableFactory.createDrawable(view.getContext(), Color.parseColor("#f727262c"), 0,0,com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext,10));
            backgroundView.setBackground(drawable);
        }
    }
}
