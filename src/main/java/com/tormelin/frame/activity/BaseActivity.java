package com.tormelin.frame.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tormelin.frame.inflate.AsyncLayoutInflater;
import com.tormelin.libutil.AppExecutors;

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
        getAsyncLayoutInflater().inflate2(layoutId, null, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                if (isDestroyed()) {
                    return;
                }
                setContentView(view);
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
        paused = false;
        resumed = true;
    }

    @Override
    protected void onPause() {
        paused = true;
        resumed = false;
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

    private android.widget.ProgressBar waitingView;

    /** Shows the waiting spinner over the content (style: the spinner's kind, one here). */
    public void showWaiting(int style) {
        ViewGroup content = findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        if (waitingView == null) {
            waitingView = new android.widget.ProgressBar(this);
            content.addView(waitingView, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        }
        waitingView.setVisibility(View.VISIBLE);
    }

    public void hideWaiting() {
        if (waitingView != null) {
            waitingView.setVisibility(View.GONE);
        }
    }
}
