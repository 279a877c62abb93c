/*
 * Drives the reader's automatic scrolling and page turning. startPlayback records the scroll mode,
 * may force it to another mode, and shows the rolling panel. It then either lets TextDraw roll on
 * its own or submits a background loop. That loop sleeps, then scrolls or turns a page through
 * TextDraw, until playback stops or the content runs out. A main-looper Handler carries two
 * delayed messages: one starts playback a few seconds after the panel is shown, and the other
 * stops playback and informs the activity once the loop ends. The volatile playing and
 * needsRefresh flags are shared between the UI thread and the loop, and the RollingPanel listener
 * restarts, retunes or cancels playback from user input.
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
import com.tormelin.common.RollingPanel;
import com.tormelin.net.utils.ThreadPoolHelper;
import com.tormelin.setting.FontManager;

import java.util.concurrent.Future;

import display.DensityUtil;
import tools.ClickUtil;

/**
 * 自动翻页/滚动控制器：管理滚动面板、播放循环与定时消息。
 *
 * <p>该 Controller 持有 {@link TextViewerActivity} 与 {@link RollingPanel}，并通过 {@link Handler} 在
 * 指定延迟后开始或结束播放。</p>
 */
public class AutoScrollController implements Handler.Callback {

    public static final String TAG = "TextDrawScroll";

    /** 面板显示后延迟开始自动播放的时间。 */
    public static final long HIDE_DELAY_MS = 3_000L;

    /** 播放循环结束后停止播放并通知 Activity 的消息。 */
    public static final int MSG_RESTART = 1113;

    /** 延迟开始自动播放的消息。 */
    public static final int MSG_HIDE_PANEL = 115;

    @NonNull
    public final TextViewerActivity activity;

    public TextDraw textDraw;

    public FontManager settings;

    /** 是否处于自动播放状态。 */
    public volatile boolean playing;

    /**
     * Set false when the loop throws or the user ends rolling by touch, and set true again when a
     * finished loop is handled through MSG_RESTART.
     */
    public boolean running;

    public RollingPanel rollPanel;

    /**
     * Holds the auto-scroll mode, not a speed, as read before startPlayback forces mode 3;
     * onTouchEnd writes it back when turnMode is 1.
     */
    public int savedSpeed;

    /**
     * Bound to the main looper with this class as its callback, so handleMessage runs on the UI
     * thread even when scheduleRestart is called from the loop thread.
     */
    public Handler handler;

    /** 异步播放循环任务。 */
    public Future<?> playTask;

    /** true → 下次循环需重新读取速度。 */
    public volatile boolean needsRefresh;

    /** 自动模式是否已被强制为 3（savedSpeed 保存的是原模式）。 */
    private boolean modeForced;

    /** 当前播放循环任务的序号。 */
    private int playGeneration;

    /** 每轮最多滚动的步数。 */
    public int maxPageStep = DensityUtil.dp2px(1.0F) * 2;

    /** 每轮基础间隔。 */
    public int baseDelay = (int) (60.0 / (Math.pow(ClickUtil.dipToPx(ApplicationInit.appContext, 1.0F) - 1, 2.0) + 1.0));

    /**
     * 初始化 Controller。
     *
     * @param activity TextViewerActivity 实例
     * @param textDraw 文本绘制视图
     */
    public AutoScrollController(TextViewerActivity activity, TextDraw textDraw) {
        this.activity = activity;
        this.textDraw = textDraw;
        this.settings = FontManager.getInstance();

        // 初始化 RollingPanel
        ViewGroup root = activity.findViewById(android.R.id.content);
        // The panel attaches to the activity's content root and reports user actions to
        // rollListener; that field is set by its initializer before this constructor body runs, so
        // it is already non-null here.
        rollPanel = new RollingPanel(activity, root);
        rollPanel.setListener(rollListener);

        handler = new Handler(Looper.getMainLooper(), this);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    // ====================================================================
    // 显示/隐藏面板
    // ====================================================================

    /**
     * 显示滚动面板。
     *
     * @param hasFooter 是否有底部栏
     */
    public void showRollingPanel(boolean hasFooter) {
        if (rollPanel != null) {
            rollPanel.show(hasFooter);
        }
        // Each call queues a MSG_HIDE_PANEL. After HIDE_DELAY_MS it reaches hideRollingPanel,
        // which starts playback if nothing is playing yet. stopPlayback and onTouchEnd remove the
        // message so a cancelled start does not fire later.
        handler.sendEmptyMessageDelayed(MSG_HIDE_PANEL, HIDE_DELAY_MS);
    }

    // ====================================================================
    // 启动/停止播放
    // ====================================================================

    /** 启动自动播放：更新速度状态并启动循环任务。 */
    public void startPlayback() {
        if (textDraw != null) {
            textDraw.resetAutoScroll();
        }
        // 保存当前模式，结束时恢复
        if (!modeForced) {
            // modeForced guards this read: on a repeated start while mode 3 is forced, the user's
            // original mode stays in savedSpeed instead of being replaced by 3.
            savedSpeed = settings.getAutoScrollMode();
        }

        // 状态与 UI 更新
        playing = true;
        showRollingPanel(false);

        // With turnMode 1 the mode is forced to 3, which the loop handles with flipToNextPage,
        // until onTouchEnd restores the saved mode.
        if (settings.turnMode == 1) {
            settings.setAutoScrollMode(3);
            modeForced = true;
        }
        int speed = settings.getAutoScrollSpeed();

        if (textDraw != null) {
            textDraw.setSpeed(speed);
            // isSupported returns true, so the flag passed on equals FontManager's rollingSupport,
            // which onModeSelected sets when turnMode is 1.
            textDraw.setSupport(isSupported() && FontManager.getInstance().rollingSupport);
            if (settings.turnMode != 1) {
                startPlayTask();
            } else {
                // 可直接滚动时进入滚动模式，否则走播放循环
                if (textDraw.canRoll()) {
                    enableRolling();
                } else {
                    startPlayTask();
                }
            }
        }
    }

    // ====================================================================
    // 停止播放
    // ====================================================================

    /**
     * 停止自动播放。
     *
     * @param showToolbar 是否显示工具栏
     */
    public void stopPlayback(boolean showToolbar) {
        playing = false;
        // Removing a pending MSG_HIDE_PANEL keeps the delayed start from restarting playback after
        // this stop.
        handler.removeMessages(MSG_HIDE_PANEL);

        // 1. 停止播放任务
        cancelPlayTask();

        // 2. 隐藏面板
        if (rollPanel != null) {
            rollPanel.hide(showToolbar);
        }
    }

    /** 延迟发送播放结束消息。 */
    public void scheduleRestart() {
        // Only one restart is pending at a time: a second call within 100 ms replaces the first
        // instead of stopping playback twice.
        handler.removeMessages(MSG_RESTART);
        handler.sendEmptyMessageDelayed(MSG_RESTART, 100);
    }

    /**
     * 通知 Activity 是否处于播放状态。
     *
     * @param isPlaying 是否正在播放
     */
    public void notifyActivityPlaying(boolean isPlaying) {
        activity.setAutoScrolling(isPlaying);
    }

    // ====================================================================
    // 内部实现
    // ====================================================================

    /** 在 UI 线程通知 Activity 无法继续滚动。 */
    public final void scheduleActivityUpdate() {
        // Posted because this is called from the loop thread when TextDraw reports a scroll
        // distance of -1.
        activity.postWork(() -> activity.onAutoScrollEnd());
    }

    /** 每一步自动滚动前通知 Activity。 */
    public final void showActivityDialog() {
        activity.onAutoScrollStep(true, true);
    }

    /** 标记需要刷新（通知循环读取新速度）。 */
    public final void requestRefresh() {
        needsRefresh = true;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MSG_HIDE_PANEL -> {
                hideRollingPanel(msg);
                return true;
            }
            // Sent only by scheduleRestart when the loop ends with no further content. It stops
            // playback and shows the toolbar, then marks running and hands over to the activity.
            case MSG_RESTART -> {
                stopPlayback(true);
                running = true;
                activity.onAutoScrollFinished();
            }
            default -> {}
        }
        return false;
    }

    // ── 自动滚动/翻页核心 ────────────────────────────────────────────────

    public final void enableRolling() {
        textDraw.setRolling(true);
        textDraw.startRolling();
    }

    /**
     * 启动异步线程执行自动滚动/翻页循环。
     */
    public final void startPlayTask() {
        // Cancelling first keeps this controller to one loop. The generation number lets an older
        // loop's finally block skip its not-playing notice once a newer loop exists.
        cancelPlayTask();
        final int generation = ++playGeneration;

        playTask = ThreadPoolHelper.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                int remainingSteps = 1;
                boolean loop = true;
                try {
                    // A scroll distance of -1 outside turnMode 1 means there is nothing to scroll,
                    // so the task ends at once and the activity is told through onAutoScrollEnd.
                    int offset = textDraw != null ? (int) textDraw.getScrollDistance() : 0;
                    if (settings.turnMode != 1 && offset == -1) {
                        scheduleActivityUpdate();
                        return;
                    }

                    int pace = settings.getAutoScrollInterval();
                    // The mode is read once per task, so a mode change only takes effect through a
                    // new startPlayTask; onModeSelected triggers one via startPlayback.
                    int mode = settings.getAutoScrollMode();
                    // Forcing a refresh makes the first pass compute the step count and pace from
                    // the current interval.
                    requestRefresh();
                    activity.postWork(() -> activity.setAutoScrolling(true));

                    while (true) {

                        if (!playing) {
                            break;
                        }

                        // onSpeedChanged sets needsRefresh again, so a speed change reaches the
                        // running loop on its next pass. In mode 0 the interval is turned into a
                        // step count and delay by computeStepAndDelay; other modes use the
                        // interval as the pause and reset the step count to 1.
                        if (needsRefresh) {
                            remainingSteps = 1;
                            pace = settings.getAutoScrollInterval();
                            if (mode == 0) {
                                int[] params = computeStepAndDelay(pace);
                                remainingSteps = params[0];
                                pace = params[1];
                            }
                            needsRefresh = false;
                        }

                        int sleepInterval = 100;
                        // The pause is split into 100 ms sleeps so a stop is noticed within about
                        // 100 ms. For example, pace 250 gives two full sleeps and then a final 50
                        // ms sleep.
                        int loopCount = pace / sleepInterval;

                        for (int i = 0; i < loopCount; i++) {
                            Thread.sleep(sleepInterval);
                            if (textDraw == null || !playing) {
                                // 文本视图已释放或播放已停止
                                return;
                            }
                        }
                        if (pace % sleepInterval != 0) {
                            Thread.sleep(pace % sleepInterval);
                        }
                        if (textDraw == null || !playing) {
                            // 文本视图已释放或播放已停止
                            return;
                        }

                        showActivityDialog();

                        switch (mode) {
                            case 0:
                                // Mode 0 scrolls remainingSteps in one call; a false result means
                                // the end was reached.
                                loop = textDraw.scrollSteps(remainingSteps);
                                break;

                            case 1:
                                // Mode 1 scrolls a page in three parts, and a distance of 0 keeps
                                // the previous step count. For a distance of 90: pageHeight is
                                // 1800, the first and second parts are each 1800/45 = 40, and the
                                // rest is 90 - 40 - 40 = 10. For a distance of 9: 180/45 = 4 is
                                // below 5, so the parts are 5, 4 and 0.
                                int pageBottom = (int) textDraw.getScrollDistance();
                                remainingSteps = (pageBottom == 0) ? remainingSteps : pageBottom;
                                if (remainingSteps == -1) {
                                    scheduleActivityUpdate();
                                    loop = false;
                                    break;
                                }
                                int pageHeight = remainingSteps * 20;
                                int firstStep = pageHeight / 45 < 5 ? 5 : pageHeight / 45;
                                int remaining = remainingSteps - firstStep - pageHeight / 45;
                                loop = textDraw.scrollPart(firstStep);
                                if (loop) {
                                    // mode is 1 inside this case, so this pause is 120 ms.
                                    Thread.sleep(mode != 1 ? 100 : 120);
                                    loop = textDraw.scrollPart(pageHeight / 45);
                                    if (loop) {
                                        int sleepTime = 100;
                                        Thread.sleep(sleepTime);
                                        loop = textDraw.scrollRemain(remaining);
                                    }
                                }
                                break;

                            case 2:
                                loop = textDraw.turnToNextPage();
                                Thread.sleep(100);
                                break;

                            case 3:
                                loop = textDraw.flipToNextPage();
                                Thread.sleep(100);
                                break;

                            default:
                                // An unknown mode clears playing, so the next pass breaks out at
                                // the playing check.
                                playing = false;
                                break;
                        }

                        // A step that could not advance is not final while the activity reports
                        // further content, so the loop keeps going.
                        if (!loop && activity.hasNextContent()) {
                            loop = true;
                        }

                        if (!loop) {
                            // The stop itself happens on the UI thread through MSG_RESTART 100 ms
                            // later.
                            scheduleRestart();
                            break;
                        }
                    }
                } catch (Exception e) {
                    // cancel(true) interrupts a sleep and lands here. The finally block still
                    // posts "not playing" unless a newer task has started.
                    running = false;
                } finally {
                    activity.postWork(() -> {
                        if (generation == playGeneration) {
                            notifyActivityPlaying(false);
                        }
                    });
                }
            }
        });
    }

    /** 取消异步循环任务。 */
    public final void cancelPlayTask() {
        if (playTask != null) {
            // cancel(true) interrupts the loop thread so a pending sleep throws and the loop
            // exits. Clearing the field makes a second call a no-op.
            playTask.cancel(true);
            playTask = null;
        }
    }

    public void dispatchRollingTouch(Message msg) {
        if (rollPanel != null) {
            PointF touchPoint = null;
            final Object obj = msg.obj;
            // The touch point stays null unless msg.obj is a MotionEvent; raw screen coordinates
            // are used, and what == 0 is passed as the second flag to onTouch.
            if (obj != null && obj instanceof MotionEvent me) {
                touchPoint = new PointF(me.getRawX(), me.getRawY());
            }
            rollPanel.onTouch(touchPoint, msg.what == 0);
            // Keeps TextDraw's panel-visibility flag in step with the panel after each touch.
            textDraw.setRollingPanelVisable(rollPanel.isShowing());
        }
    }

    /** 停止当前滚动动画，未播放时开始自动播放。 */
    public final void hideRollingPanel(Message msg) {
        // Reached through MSG_HIDE_PANEL. Any running scroller animation is aborted first.
        // Playback only starts when it is not already playing, so the message queued by
        // startPlayback's own showRollingPanel call does nothing more.
        if (textDraw != null && textDraw.getScroller() != null) {
            textDraw.getScroller().abort();
        }
        if (!isPlaying()) {
            setPlaying(true);
            startPlayback();
        }
    }

    /** 根据间隔参数算出每轮翻页步数（remainingSteps）与间隔（millis）。 */
    public final int[] computeStepAndDelay(int speed) {
        // Higher inputs give fewer steps and a longer delay. With maxPageStep 6 and baseDelay 12:
        // speed 0 gives rint(1.0*5+1) = 6 steps and 12 ms, speed 50 gives rint(3.5) = 4 steps and
        // 18 ms, and speed 100 gives 1 step and 24 ms.
        int base = baseDelay;
        int maxStep = maxPageStep;
        int remainingSteps = 1;

        if (speed == 100) {
            remainingSteps = 1;
        } else {
            remainingSteps = (int) Math.rint((double) (100 - speed) * 0.01D * (double) (maxStep - 1) + 1.0D);
        }

        // Only speeds below 0 push the count above maxStep, and the clamp caps them there.
        remainingSteps = Math.min(remainingSteps, maxStep);
        int delay = (int) ((1.0D + 0.01D * (double) speed) * (double) base);
        return new int[]{remainingSteps, delay};
    }

    public boolean isRunning() {
        return running;
    }

    public void hasHideMessage() {
        handler.hasMessages(MSG_HIDE_PANEL);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * 是否支持自动滚动模式。
     *
     * @return true 表示支持
     */
    public boolean isSupported() {
        return true;
    }

    public void release() {
        // Destroys the panel and stops the loop. The null token then removes every pending message
        // and posted runnable, including a delayed start queued by onModeSelected.
        if (rollPanel != null) {
            rollPanel.destroy();
            rollPanel = null;
        }
        cancelPlayTask();
        handler.removeCallbacksAndMessages(null);
    }

    /** 滚动面板交互监听器。 */
    public RollingPanel.RollingPanelListener rollListener = new RollingPanel.RollingPanelListener() {

        // With a footer the pending delayed start is left in place; without one it is removed. The
        // activity is told playback is on through postWork.
        @Override public void onRollingStart(View mode, boolean isClick, boolean hasFooter) {
            if (textDraw != null) {
                textDraw.setRollingShow(true);
            }
            if (!hasFooter) {
                handler.removeMessages(MSG_HIDE_PANEL);
            }

            activity.postWork(() -> notifyActivityPlaying(true));
        }

        @Override public void onRollingIdle() {}

        @Override public void onModeSelected(int mode) {
            // For turnMode 1 only rollingSupport changes, enabled when mode is 1. turnMode 0
            // stores the chosen mode, and any other turnMode stores 3.
            if (settings.turnMode == 1) {
                FontManager.getInstance().rollingSupport = (mode == 1);
            } else if (settings.turnMode == 0) {
                settings.setAutoScrollMode(mode);
            } else {
                settings.setAutoScrollMode(3);
            }

            // 模式切换需先把翻页模式写入设置，延迟后再重启自动翻页
            final int delayMs = (settings.turnMode == 0) ? 500 : 0;
            handler.postDelayed(() -> {
                // playing is set before startPlayback, so a queued MSG_HIDE_PANEL that reaches
                // hideRollingPanel does not start playback a second time.
                setPlaying(true);
                if (rollPanel != null) {
                    rollPanel.show(false);
                }

                startPlayback();
            }, delayMs);
        }

        @Override public void onSpeedChanged(int speed) {
            textDraw.setSpeed(speed);
            // The running loop rereads the interval from settings on its next pass.
            needsRefresh = true;
        }

        @Override public void onDragStart() {}

        @Override public void onTouchEnd(View touchTarget, boolean rollingStarted) {
            // Clearing playing before cancelPlayTask makes the loop stop at its next check, even
            // if the interrupt arrives between sleeps.
            setPlaying(false); // 先一步把播放状态设为false

            setRunning(false);

            activity.onAutoScrollCancel();
            // 停止自动翻页
            cancelPlayTask();
            handler.removeMessages(MSG_HIDE_PANEL);

            if (rollingStarted) {
                activity.setMenuVisible(false);
            }
            activity.postWork(() -> notifyActivityPlaying(false));

            // Undoes startPlayback's forced mode 3. Clearing modeForced lets the next start save
            // the mode afresh.
            if (settings.turnMode == 1) {
                settings.setAutoScrollMode(savedSpeed);
                modeForced = false;
            }
        }
    };
}
