package com.tormelin.common.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Shows the time left ("HH:MM:SS", with the days before it when there are any) and counts down,
 * telling its listener at each tick and at the end.
 */
public class CountdownView extends AppCompatTextView {

    public interface CountDownListener<T> {
        void onTick(T view, long millisLeft);

        void onEnd(T view);
    }

    public interface OnCountdownEndListener<T> {
        void onEnd(T view);
    }

    private long endTime;
    private long interval = 1000;
    private CountDownListener listener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountdownListener(long intervalMillis, CountDownListener listener) {
        this.interval = intervalMillis;
        this.listener = listener;
    }

    /** Starts counting down millisLeft from now. */
    public void start(long millisLeft) {
        removeCallbacks(tick);
        endTime = SystemClock.elapsedRealtime() + millisLeft;
        show(millisLeft);
        postDelayed(tick, Math.min(interval, millisLeft));
    }

    public void stop() {
        removeCallbacks(tick);
    }

    @SuppressWarnings("unchecked")
    private void onTick() {
        long left = Math.max(0, endTime - SystemClock.elapsedRealtime());
        show(left);
        if (left == 0) {
            if (listener != null) {
                listener.onEnd(this);
            }
            return;
        }
        if (listener != null) {
            listener.onTick(this, left);
        }
        postDelayed(tick, Math.min(interval, left));
    }

    protected void show(long millisLeft) {
        long seconds = (millisLeft + 999) / 1000;
        long days = seconds / 86400;
        String time = String.format(Locale.US, "%02d:%02d:%02d", seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
        setText(days > 0 ? formatDays(days, time) : time);
    }

    protected CharSequence formatDays(long days, String time) {
        return days + "d " + time;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    /** Counts on toward the end time set by the last start(); nothing once it has passed. */
    public void restart() {
        long left = endTime - SystemClock.elapsedRealtime();
        if (left > 0) {
            start(left);
        }
    }

    /** Whole seconds left (0 once ended or never started). */
    public int getRemainSeconds() {
        return (int) ((Math.max(0, endTime - SystemClock.elapsedRealtime()) + 999) / 1000);
    }
}
