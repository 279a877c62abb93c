package com.tormelin.frame.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tormelin.analytics.AnalyticsManager;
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
        createdAt = SystemClock.elapsedRealtime();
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
        getAsyncLayoutInflater().inflate2(layoutId, null, new AsyncLayoutInflater.OnInflateFinishedListener() {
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

    private long createdAt;
    private long pausedAt;
    private long resumeFromPauseInMillis;
    private boolean flingExitDisabled;
    private boolean timingReported;
    private ProgressBar waitingView;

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

    /** The inflated content (inflateAsync), just set as the content view. */
    protected void onContentCreate(View view) {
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

    /** Reports, once, how long the screen took from onCreate to now, under the given event code. */
    public void reportTimingOnCreate(long code) {
        if (timingReported) {
            return;
        }
        timingReported = true;
        AnalyticsManager.getInstance().logEvent("page_timing_" + code, String.valueOf(SystemClock.elapsedRealtime() - createdAt));
    }

    public void postWork(Runnable r) {
        workHandler.post(r);
    }

    /** Shows the waiting spinner over the content. */
    public void showWaiting(int style) {
        FrameLayout content = findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        if (waitingView == null) {
            waitingView = new ProgressBar(this);
            content.addView(waitingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        }
        waitingView.setVisibility(View.VISIBLE);
    }

    public void hideWaiting() {
        if (waitingView != null) {
            waitingView.setVisibility(View.GONE);
        }
    }

    public boolean isWaiting() {
        return waitingView != null && waitingView.getVisibility() == View.VISIBLE;
    }

    /** Runs an "ndaction:" link on this screen. */
    public int executeNdAction(String url) {
        return ActionDispatcher.forActivity(this).dispatch(null, url, null, new ActionHandler(this));
    }
}
