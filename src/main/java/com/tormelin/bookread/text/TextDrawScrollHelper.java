/*
 * Runs a page's automatic scrolling and the floating control panel that goes with it. startScroll
 * resets the page, may force scroll type 3 and show the panel, then either starts a page-turn
 * animation or launches runScrollLoop on a worker thread. That loop moves the text in timed steps
 * according to the scroll type until a step reports no change. Control then returns to the
 * main-looper handler, which ends the page through the activity or restarts scrolling after the
 * auto-hide delay. The volatile flags are shared between the main thread, which sets them from
 * panel callbacks, and the worker loop, which polls them.
 */
package com.tormelin.bookread.text;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.common.RollingBooster;
import com.tormelin.net.utils.ExecutorUtil;
import com.tormelin.setting.SettingContent;

public class TextDrawScrollHelper implements Handler.Callback {
    public static final String TAG = "TextDrawScroll";
    public static final long DELAY_TIMEOUT_MS = 3000L;
    public static final int MSG_AUTO_HIDE = 115;
    public static final int MSG_SCROLL_STEP = 1113;

    @NonNull
    public final TextViewerActivity activity;
    public TextDraw textDraw;
    public Handler handler;
    /**
     * Written on the main thread and polled by the worker loop between sleeps; clearing it stops
     * the loop within about 100 ms.
     */
    public volatile boolean running;
    public boolean started;
    /**
     * Set when the speed changes so the loop recomputes its interval and step before its next
     * sleep.
     */
    public volatile boolean speedChanged;
    public RollingBooster rollingBooster;
    public SettingContent settings;

    /**
     * Holds the scroll type from before scrolling started, not a speed, so onRollingExit can
     * restore it in turn mode 1.
     */
    public int savedSpeed;
    /**
     * Keeps a repeat start in turn mode 1 from saving the forced type 3 over the user's own type.
     */
    private boolean scrollTypeSaved;
    private volatile int loopGeneration;

    public int maxStep = com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 1f) * 2;
    /**
     * Shrinks with screen density: density 1 gives 60, density 2 gives 60 / (1 + 1) = 30, density
     * 3 gives 60 / 5 = 12.
     */
    public int baseStep = (int) (60 / (1 + Math.pow(ApplicationInit.appContext.getResources().getDisplayMetrics().density - 1, 2)));

    public TextDrawScrollHelper(TextViewerActivity activity, TextDraw textDraw) {
        this.running = false;
        this.activity = activity;
        this.textDraw = textDraw;
        this.settings = SettingContent.getInstance();
        ViewGroup root = activity.findViewById(android.R.id.content);
        rollingBooster = new RollingBooster(activity, root);
        rollingBooster.setOnRollingListener(rollingListener);
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Queues MSG_AUTO_HIDE 3 s out; when it fires, handleAutoHide restarts scrolling if it has
     * stopped.
     */
    public void restartAutoHide(boolean checkPopBar) {
        if (rollingBooster != null) {
            rollingBooster.showPanel(checkPopBar);
        }
        handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, DELAY_TIMEOUT_MS);
    }

    public void startScroll() {
        if (textDraw != null) {
            textDraw.resetFlipState();
        }

        toString();
        // The type is saved only on the first start after an exit, before turn mode 1 overwrites
        // it below.
        if (!scrollTypeSaved) {
            savedSpeed = settings.getScrollType();
        }

        running = true;

        restartAutoHide(false);
        if (settings.turnMode == 1) {
            settings.setScrollType(3);
            scrollTypeSaved = true;
        }

        int speed = settings.getScrollSpeed();
        if (textDraw != null) {
            textDraw.setSpeed(speed);
            textDraw.setSupport(isSupported() && SettingContent.getInstance().rollingSupport);
            if (settings.turnMode != 1) {
                runScrollLoop();
            } else {
                // In turn mode 1 the animated page turn is used only when the page is ready;
                // otherwise it falls back to the timed loop.
                if (textDraw.isReadyToTurn()) {
                    startAnimation();
                } else {
                    runScrollLoop();
                }
            }
        }
    }

    public void stopScroll(boolean isHidePopBar) {
        running = false;
        if (rollingBooster != null) {
            rollingBooster.hidePanel(isHidePopBar);
        }
    }

    /**
     * Removing any pending step first keeps at most one MSG_SCROLL_STEP queued.
     */
    public void scheduleScrollStep() {
        handler.removeMessages(MSG_SCROLL_STEP);
        handler.sendEmptyMessageDelayed(MSG_SCROLL_STEP, 100);
    }

    public void updatePage(boolean show) {
        activity.setAutoScrolling(show);
    }

    public RollingBooster.OnRollingListener rollingListener = new RollingBooster.OnRollingListener() {

        @Override
        public void onRollingShow(View view, boolean isHideBottombar, boolean isHideTopbar) {
            if (textDraw != null) {
                textDraw.setRollingShow(true);
            }
            // Auto-hide is cancelled only while the top bar is shown, so the panel stays up with
            // it.
            if (!isHideTopbar) {
                handler.removeMessages(MSG_AUTO_HIDE);
            }

            activity.postWork(new Runnable() {

                @Override
                public void run() {
                    updatePage(true);
                }
            });
        }

        @Override
        public void onRollingPause() {
        }

        @Override
        public void onModeChanged(int state) {
            // Turn mode 1 toggles rollingSupport, mode 0 takes the state as the new scroll type,
            // and any other mode forces type 3.
            if (settings.turnMode == 1) {
                SettingContent.getInstance().rollingSupport = state == 1;
            } else if (settings.turnMode == 0) {
                settings.setScrollType(state);
            } else {
                settings.setScrollType(3);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRunning(true);
                    if (rollingBooster != null) {
                        rollingBooster.showPanel(false);
                    }
                    startScroll();
                }
            }, settings.turnMode == 0 ? 500 : 0);
        }

        @Override
        public void onSpeedChanged(int speed) {
            textDraw.setSpeed(speed);
            speedChanged = true;
        }

        @Override
        public void onRollingResume() {
        }

        @Override
        public void onRollingExit(View view, boolean isHideTopbar) {
            // Both message kinds are removed so a queued auto-hide or page-end cannot restart or
            // end scrolling after the exit.
            running = false;
            started = false;
            activity.exitAutoScroll();
            handler.removeMessages(MSG_AUTO_HIDE);
            handler.removeMessages(MSG_SCROLL_STEP);

            if (isHideTopbar) {
                activity.setBarsShown(false);
            }

            activity.postWork(new Runnable() {

                @Override
                public void run() {
                    updatePage(false);
                }
            });

            if (settings.turnMode == 1) {
                settings.setScrollType(savedSpeed);
            }
            scrollTypeSaved = false;
        }
    };

    @Override
    public boolean handleMessage(@NonNull Message message) {
        // Only MSG_AUTO_HIDE is reported as handled; MSG_SCROLL_STEP and unknown messages return
        // false.
        switch (message.what) {
            case MSG_AUTO_HIDE:
                handleAutoHide(message);
                return true;
            case MSG_SCROLL_STEP:
                // Reached 100 ms after a loop ends normally: the panel is hidden, started is set
                // and the activity moves on to the next page.
                stopScroll(true);
                started = true;
                activity.onAutoScrollPageEnd();
                break;
        }

        return false;
    }

    public final void startAnimation() {
        textDraw.startScroll(true);
        textDraw.checkNextPageReady();
    }

    public final void runScrollLoop() {
        // A newer loop ends this one at its next check.
        final int generation = ++loopGeneration;
        ExecutorUtil.getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A remaining scroll of -1 means the text is at its end; outside turn mode 1 the
                // loop then reports end of reading and exits without running a step.
                int positionY = textDraw != null ? (int) textDraw.getRemainingScroll() : 0;
                if (settings.turnMode != 1 && positionY == -1) {
                    postScrollEnd();
                    return;
                }
                try {
                    int interval = settings.getScrollInterval();
                    int option = settings.getScrollType();

                    // Forces the first pass to compute the interval and step size.
                    speedChanged = true;
                    activity.postWork(new Runnable() {
                        @Override
                        public void run() {
                            activity.setAutoScrolling(true);
                        }
                    });
                    int delta = 1;
                    boolean hasChanged = true;
                    do {
                        if (!running || generation != loopGeneration) {
                            return;
                        }
                        if (speedChanged) {
                            interval = settings.getScrollInterval();

                            if (option == 0) {
                                // Smooth mode turns the setting into a pixel step and a delay; the
                                // other modes move a fixed unit each pass.
                                int[] results = computeStepSizes(interval);
                                interval = results[1];
                                delta = results[0];
                            } else {
                                delta = 1;
                            }
                            speedChanged = false;
                        }

                        // Sleeping in 100 ms slices lets a stop or a newer loop end this one
                        // quickly: an interval of 250 gives two 100 ms sleeps, then the 50 ms
                        // remainder below.
                        int times = interval / 100;
                        for (int i = 0; i < times; i++) {
                            Thread.sleep(100);
                            if (textDraw == null || !running || generation != loopGeneration) {
                                return;
                            }
                        }

                        if (interval % 100 != 0) {
                            Thread.sleep(interval % 100);
                        }

                        if (textDraw == null || !running || generation != loopGeneration) {
                            return;
                        }

                        refreshContent();

                        switch (option) {
                            case 0: {
                                hasChanged = textDraw.handleScrollIfIdle(delta);
                                break;
                            }
                            case 1: {
                                // Type 1 scrolls the remaining distance in three stages. A
                                // remaining value of 0 keeps the previous delta. With delta 90, m
                                // / 45 is 40, so it scrolls 40, then 40, then the 10 left. With
                                // delta 9, the first stage is raised to its minimum of 5, then 4,
                                // then 0.
                                int pos = (int) textDraw.getRemainingScroll();
                                if (pos != 0) {
                                    delta = pos;
                                }
                                if (delta == -1) {
                                    postScrollEnd();
                                    hasChanged = false;
                                } else {
                                    int m = delta * 20;
                                    int dim = m / 45 < 5 ? 5 : m / 45;
                                    int total = delta - dim - m / 45;

                                    if (textDraw.scrollByDelta(dim)) {
                                        Thread.sleep(120);
                                        if (textDraw.scrollByDelta(m / 45)) {
                                            Thread.sleep(100);
                                            hasChanged = textDraw.handleScroll(total);
                                        } else {
                                            hasChanged = false;
                                        }
                                    } else {
                                        hasChanged = false;
                                    }
                                }
                                break;
                            }
                            case 2: {
                                // Types 2 and 3 each perform one page action per pass, then pause
                                // 100 ms.
                                hasChanged = textDraw.turnToNextPage();
                                Thread.sleep(100);
                                break;
                            }
                            case 3: {
                                hasChanged = textDraw.canStartRoll();
                                Thread.sleep(100);
                                break;
                            }
                            default:
                                running = false;
                        }
                        // keep going while a page is still being loaded
                        if (!hasChanged && activity.isPageLoading()) {
                            hasChanged = true;
                        }
                    } while (hasChanged);

                    // Only a loop that ends without an exception queues the page-end step; an
                    // interrupted or failing loop clears started instead.
                    scheduleScrollStep();
                } catch (Exception e) {
                    e.getMessage();
                    started = false;
                } finally {
                    activity.postWork(new Runnable() {
                        @Override
                        public void run() {
                            // A loop replaced by a newer one leaves the auto-scrolling state
                            // alone, because the newer loop owns it.
                            if (generation == loopGeneration) {
                                updatePage(false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Without a MotionEvent in obj, the booster gets a null point; a message with what 0 is passed
     * as true.
     */
    public void updateRollingTouch(Message message) {
        if (rollingBooster != null) {
            PointF point = null;
            if (message.obj != null && message.obj instanceof MotionEvent) {
                MotionEvent event = (MotionEvent) message.obj;
                point = new PointF(event.getRawX(), event.getRawY());
            }
            rollingBooster.handleTouch(point, message.what == 0);
            textDraw.setRollingPanelVisable(rollingBooster.isPanelVisible());
        }
    }

    /**
     * Clears any pending excursion offset before restarting a stopped scroll.
     */
    public final void handleAutoHide(Message message) {
        if (textDraw != null && textDraw.getExcursionState() != null) {
            textDraw.getExcursionState().reset();
        }

        if (!isRunning()) {
            setRunning(true);
            startScroll();
        }
    }

    public final void refreshContent() {
        activity.refreshReading();
    }

    public final void flagSpeedChanged() {
        speedChanged = true;
    }

    public final void postScrollEnd() {
        activity.postWork(new Runnable() {
            @Override
            public void run() {
                activity.onReadToEnd();
            }
        });
    }

    /**
     * The argument is the scroll interval. With maxStep n = 4 and a value of 50, the step is
     * min(rint(1 + 50 * 0.01 * 3), 4); rint(2.5) is 2 because rint rounds half to even. With
     * baseStep 30, the delay is (int)(30 * 1.5) = 45. A value of 100 always gives step 1.
     */
    public final int[] computeStepSizes(int speed) {
        int m = baseStep;
        int n = maxStep;
        int[] steps = new int[2];
        steps[0] = 1;
        steps[0] = Math.min((speed == 100) ? 1 : ((int) Math.rint(1 + (100 - speed) * 0.01 * (n - 1))), n);
        steps[1] = (int) (m * (1 + (speed * 0.01)));
        return steps;
    }

    public boolean isStarted() {
        return started;
    }

    public void hasPendingHide() {
        handler.hasMessages(MSG_AUTO_HIDE);
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * After this the booster is null, which the null checks elsewhere allow for. Every queued
     * message and posted restart is dropped.
     */
    public void release() {
        if (rollingBooster != null) {
            rollingBooster.destroy();
            rollingBooster = null;
        }
        handler.removeCallbacksAndMessages(null);
    }
}
