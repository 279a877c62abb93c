package com.tormelin.frame.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tormelin.R;
import com.tormelin.analytics.AnalyticsSa;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.frame.inflate.AsyncLayoutInflater;
import com.tormelin.libutil.AppExecutors;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.zone.ndaction.ActionHandler;

/**
 * Base of the app's screens: language and resource context, layout inflated off the main thread,
 * delayed and idle work, and the enter/exit animation hooks.
 */
public class BaseActivity extends AppCompatActivity implements AsyncLayoutInflater.Provider {
    private final Handler workHandler = new Handler(Looper.getMainLooper());
    private AsyncLayoutInflater asyncLayoutInflater;
    private boolean paused;
    private boolean resumed;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ActivityBase.resolveContext(this, newBase, true));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterAnimation();
    }

    @Override
    public AsyncLayoutInflater getAsyncLayoutInflater() {
        if (asyncLayoutInflater == null) {
            asyncLayoutInflater = new AsyncLayoutInflater(this, AppExecutors.pool);
        }
        return asyncLayoutInflater;
    }

    /**
     * Inflates the layout off the main thread and sets it as the content view; the listener, if
     * any, hears of it afterwards.
     */
    public void inflateAsync(int layoutId, @Nullable final AsyncLayoutInflater.OnInflateFinishedListener listener) {
        getAsyncLayoutInflater().inflate(layoutId, null, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                if (isDestroyed()) {
                    return;
                }
                preInitContent(view);
                setContentView(view);
                onContentCreate(view);
                if (listener != null) {
                    listener.onInflateFinished(view, resid, parent);
                }
            }

            @Override
            public void onInflateInBackground(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                if (listener != null) {
                    listener.onInflateInBackground(view, resid, parent);
                }
            }
        });
    }

    public void delayWork(Runnable r, long delayMillis) {
        workHandler.postDelayed(r, delayMillis);
    }

    public void removeWork(Runnable r) {
        workHandler.removeCallbacks(r);
    }

    /** Runs r once the main thread has nothing else to do. */
    public void workOnIdle(final Runnable r) {
        Looper.myQueue().addIdleHandler(() -> {
            if (!isDestroyed()) {
                r.run();
            }
            return false;
        });
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean fromPause = paused;
        resumeFromPauseInMillis = fromPause ? SystemClock.elapsedRealtime() - pausedAt : 0;
        paused = false;
        resumed = true;
        if (shouldUpdateBarStatueAfterResume()) {
            SmartBarUtils.setStatusBarDarkIcons(this, isUseDarkStatueBarForDefault());
        }
        if (fromPause) {
            onResumeFromPause();
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        resumed = false;
        pausedAt = SystemClock.elapsedRealtime();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        workHandler.removeCallbacksAndMessages(null);
        if (asyncLayoutInflater != null) {
            asyncLayoutInflater.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        exitAnimation();
    }

    /** Screens that slide in override this with their transition. */
    public void enterAnimation() {
    }

    public void exitAnimation() {
    }

    /** Whether a horizontal fling closes the screen. */
    public boolean isNeedExecuteFlingExit() {
        return true;
    }

    /** Called once the layout given to inflateAsync is the content view. */
    public void onContentCreate(@NonNull View contentView) {
    }

    /** What kind of screen this is; screens that matter to the app's flow override it. */
    public com.tormelin.ActivityType getActivityType() {
        return com.tormelin.ActivityType.none;
    }

    // ---- waiting spinner, nd actions, timing ----

    protected final Context mContext = this;
    private final long createdAt = SystemClock.elapsedRealtime();
    private boolean timingReported;
    private ProgressBar waitingView;
    private final Runnable addWaiting = this::addWaitingView;

    public void showWaiting(int type) {
        showWaiting(type, 0L);
    }

    /** Puts a spinner (id waiting) over the content after delayMillis, or now; type 0 is the plain one. */
    public void showWaiting(int type, long delayMillis) {
        removeWork(addWaiting);
        if (delayMillis > 0) {
            delayWork(addWaiting, delayMillis);
        } else {
            addWaitingView();
        }
    }

    public void hideWaiting() {
        removeWork(addWaiting);
        if (waitingView != null && waitingView.getParent() instanceof ViewGroup) {
            ((ViewGroup) waitingView.getParent()).removeView(waitingView);
        }
        waitingView = null;
    }

    private void addWaitingView() {
        ViewGroup content = findViewById(android.R.id.content);
        if (waitingView != null || content == null || isFinishing()) {
            return;
        }
        waitingView = new ProgressBar(this);
        waitingView.setId(R.id.waiting);
        content.addView(waitingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public boolean isWaiting() {
        return waitingView != null;
    }

    public View find(int id) {
        return findViewById(id);
    }

    public void executeNdAction(String ndAction) {
        ActionDispatcher.forActivity(this).dispatch(null, ndAction, null, new ActionHandler(this));
    }

    /** Reports, once, the time from this screen's creation to now under the page's timing id. */
    public void reportTimingOnCreate(long timingId) {
        if (!timingReported) {
            timingReported = true;
            AnalyticsSa.reportDuration(timingId, SystemClock.elapsedRealtime() - createdAt);
        }
    }

    private com.tormelin.widgets.loading.LoadingIndicator loadingView;

    /** The screen's loading spinner, laid over its content on first use. */
    public com.tormelin.widgets.loading.LoadingIndicator getLoadingView() {
        if (loadingView == null) {
            loadingView = new com.tormelin.widgets.loading.LoadingIndicator(this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(loadingView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return loadingView;
    }

    private long pausedAt;
    private long resumeFromPauseInMillis;
    private boolean flingExitDisabled;

    /** How long the screen was paused before the current resume (ms); 0 on the first resume. */
    public long getResumeFromPauseInMillis() {
        return resumeFromPauseInMillis;
    }

    /** Called in onResume when the screen comes back after a pause (not on the first resume). */
    protected void onResumeFromPause() {
    }

    /** The inflated content (inflateAsync) before it is set as the content view. */
    protected void preInitContent(View view) {
    }

    /** Back press hook: true when the screen handled it. */
    protected boolean handBackPress() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!handBackPress()) {
            super.onBackPressed();
        }
    }

    /** Turns the fling-to-exit gesture off for this screen. */
    public void disableFlingExit() {
        flingExitDisabled = true;
    }

    public boolean isFlingExitDisabled() {
        return flingExitDisabled;
    }

    /** The screen's position among the home tabs (0: not a tab). */
    public int getPositionValue() {
        return 0;
    }

    /** Dark status bar icons unless the screen says otherwise. */
    public boolean isUseDarkStatueBarForDefault() {
        return true;
    }

    /** Whether onResume restyles the status bar. */
    public boolean shouldUpdateBarStatueAfterResume() {
        return true;
    }

    public void postWork(Runnable r) {
        workHandler.post(r);
    }

    // ---- read-online action (ReadMetaNdAction / ReadOnlineNdAction)

    /** The spinner of the given type, shown now (cancelable is not used: the spinner blocks nothing). */
    public void showWaiting(boolean cancelable, int type) {
        showWaiting(type);
    }

    public void showWaiting(boolean cancelable, int type, boolean immediately) {
        showWaiting(type, immediately ? 0L : 300L);
    }

    /** Whether the screen still takes work (not finishing or gone). */
    public boolean isEnable() {
        return !isFinishing() && !isDestroyed();
    }
}
