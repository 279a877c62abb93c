/*
 * Runs the listen-aloud panel of the text reader. It owns a TtsBookPlayer, feeds it page text from
 * TextDraw, moves the page as speech goes on, and handles the sleep timer, audio focus and the
 * panel's views. beginPlayback builds the player on first use and calls startListening, which
 * collects page text into PlayData and starts speaking. The player's callbacks reach ttsListener
 * through the weakly held ttsCallback: onSpeakProgress scrolls the page, and onCompleted calls
 * resumeReading to go on or to leave listen mode. Two main-thread handlers carry delayed work:
 * handler for message codes and posted runnables, and ttsHandler for a delayed completion tick.
 * inflatePanel inflates the panel once, and the timer and speed controls need it; release and
 * closeListenPanel null the player, handlers and textDraw, so most methods re-check them.
 */
package com.tormelin.bookplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.EyestrainHelper;
import com.tormelin.bookread.text.ListenTimeAccumulator;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.DayNight;
import com.tormelin.common.PageTurnner;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.ViewModeWorker;
import androidx.appcompat.app.AlertDialog;
import com.tormelin.frame.FrameConst;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.setting.SettingContent;
import com.tormelin.tts.TtsApi;
import com.tormelin.tts.TtsError;
import com.tormelin.tts.TtsFactory;
import com.tormelin.tts.TtsListener;
import com.tormelin.utils.dialog.DialogViewUtil;
import com.tormelin.widgets.ColorStateListFactory;
import com.tormelin.widgets.GradientDrawableFactory;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

/**
 * Registered as the player's initFinishListener in createTtsPlayer, so the ITTSInitedFinish
 * callbacks arrive here: onFinished ends in refreshNightMode, and onReady tells playListener that
 * the play state changed.
 */
public class PlayerUiController
implements ITTSInitedFinish {
    public static final int STATE_STOPPED = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_WAITING = 3;
    public static final int STATE_FINISHED = 4;
    public static final int STATE_ERROR = 5;
    public static final int STATE_SEEKING = 6;
    public static final int STATE_BUFFERING = 7;
    public static final int REQUEST_CODE_TTS_SETTINGS = 32;
    /**
     * Held weakly so that long-lived player callbacks and delayed runnables do not keep the
     * activity alive; each use calls get() again, which returns null once the activity is
     * collected.
     */
    public WeakReference<TextViewerActivity> activityRef;
    public TextDraw textDraw;
    public PlayListener playListener;
    public ListenTimeAccumulator timeAccumulator;
    public TtsBookPlayer ttsPlayer;
    /**
     * Starts as a dp count and is replaced in the constructor by dpToPx of that count, so after
     * construction it holds pixels, not 110.
     */
    public int marginDp = 110;
    public TextView slowLabel;
    public TextView progressText;
    public TextView rapidLabel;
    public SeekBar progressSeekBar;
    /**
     * While true, hidePanel keeps the panel on screen and leaves panelHidden unchanged;
     * playClickListener sets it and resetState clears it.
     */
    public boolean panelPinned = false;
    public boolean screenDimmed = false;
    /**
     * Read by isPanelShowing and onKeyDown. showListenPanel clears it only after the panel has
     * become visible, and hidePanel sets it only when the panel is not pinned.
     */
    public boolean panelHidden = true;
    public Dialog exitDialog = null;
    /**
     * One-shot flag consumed by resumeIfPending, which clears it before reopening the panel, so a
     * second call returns false.
     */
    public boolean pendingResume = false;
    public boolean canHide = true;
    /**
     * Main-thread handler whose every message, whatever its what, calls ttsCallback.onCompleted;
     * scheduleTick uses it to produce a completion 2000 ms later, which sends resumeReading on.
     */
    public Handler ttsHandler;
    public TtsListener ttsCallback;
    /**
     * The values used here are 1 and 2. A stored mode of 2 makes the constructor call
     * initListenMode, which switches to 1 and sets listenModeActive, so closeListenPanel can store
     * 2 again.
     */
    public int playerMode = 1;
    public View panelView = null;
    public View speedLayout = null;
    public LinearLayout exitLayout = null;
    public LinearLayout timerLayout = null;
    public LinearLayout topLayout = null;
    public Button button30 = null;
    public Button button60 = null;
    public Button button90 = null;
    public Button button120 = null;
    public Button buttonNoTime = null;
    public Button buttonCustom = null;
    public View speedDivider;
    public View speakerDivider;
    public RecyclerView ttsRecycler;
    public TtsShowAdapter ttsAdapter;
    public RecyclerView speakerRecycler;
    public View moreSpeakerView;
    public TtsSpeakerAdapter speakerAdapter;
    public TextView offlineSettingView;
    /**
     * Set when the offline setting view opens the system TTS settings; it is true only if the
     * player was in state 2 then, so onActivityResult resumes only in that case.
     */
    public boolean returnFromTtsSettings;
    /**
     * Marks that the controller switched the stored mode from 2 to 1. closeListenPanel restores 2
     * only while this holds, and applyTtsApi clears it.
     */
    public boolean listenModeActive = false;
    public MediaPlayer.OnCompletionListener completionListener = null;
    /**
     * General main-thread handler for the message codes read in initHandler and for posted
     * runnables. releaseHandler sets it to null, and the senders that check for null then skip
     * their work.
     */
    public Handler handler = null;
    /**
     * Set by focusListener on any loss. While it is true, ttsListener.onCompleted ignores
     * completions, so reading does not move on until focus comes back.
     */
    public boolean focusLost = false;
    // Pauses on focus loss and resumes a waiting player once focus comes back.
    public AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener(){

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Every loss pauses, the duckable one included.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS: {
                    PlayerUiController.this.focusLost = true;
                    if (PlayerUiController.this.ttsPlayer != null) {
                        PlayerUiController.this.ttsPlayer.pause();
                    }
                    break;
                }
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT: {
                    PlayerUiController.this.focusLost = false;
                    // State 3 is the resumable state here, as in updateTimerDisplay and
                    // setListenTimer; a player in any other state is left alone when focus
                    // returns.
                    if (PlayerUiController.this.ttsPlayer != null && PlayerUiController.this.ttsPlayer.getState() == 3) {
                        PlayerUiController.this.ttsPlayer.resume();
                    }
                }
            }
        }
    };
    public SimulateBookPlayer.OnPlayerChangedListener playerChangedListener = new SimulateBookPlayer.OnPlayerChangedListener(){

        @Override
        public void onStateChanged(int state) {
            // Only events whose low byte is 2 are handled. BookPlayer.Opt.getHighByte of the same
            // value then picks the action: 2 clears the waiting state in mode 2, 3 stops or pauses
            // through togglePlayPause, and 4 closes the listen panel.
            if ((state & 0xFF) == 2) {
                switch (BookPlayer.Opt.getHighByte(state)) {
                    case 2: {
                        // While playerMode is 1, as initListenMode leaves it, this case does
                        // nothing.
                        if (PlayerUiController.this.playerMode != 2) break;
                        PlayerUiController.this.textDraw.setWaiting(false);
                        if (PlayerUiController.this.activityRef.get() == null || !PlayerUiController.this.activityRef.get().isWaiting()) break;
                        PlayerUiController.this.activityRef.get().hideWaiting();
                        break;
                    }
                    case 3: {
                        PlayerUiController.this.togglePlayPause();
                        break;
                    }
                    case 4: {
                        PlayerUiController.this.closeListenPanel();
                    }
                }
            }
        }

        @Override
        public void onStyleChanged() {
            // A style change restyles the panel and then runs onTtsInited, which refreshes night
            // mode again.
            PlayerUiController.this.refreshSettings();
            PlayerUiController.this.onTtsInited();
        }
    };
    public View.OnClickListener playClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if (!Utils.isClickAllowed(v.hashCode(), 1000)) {
                return;
            }
            // While the activity shows its waiting state, playback is stopped with stopPlay false,
            // so play-book mode stays on; otherwise a player in state 2 is paused instead.
            if (PlayerUiController.this.activityRef.get() != null && PlayerUiController.this.activityRef.get().isWaiting()) {
                PlayerUiController.this.stopTts(false, true);
            } else if (PlayerUiController.this.ttsPlayer != null && PlayerUiController.this.ttsPlayer.getState() == 2) {
                PlayerUiController.this.pauseTts();
            }
            if (PlayerUiController.this.activityRef.get() != null) {
                // The stored player mode and speed are read again on each tap, so values saved
                // elsewhere show up in the panel.
                PlayerUiController.this.playerMode = BookPlayerHelper.getPlayerMode();
                PlayerUiController.this.panelPinned = true;
                // The panel is pinned, so hidePanel leaves it visible.
                PlayerUiController.this.panelView.findViewById(R.id.LinearLayouttop).setVisibility(View.GONE);
                int speed = BookPlayerHelper.getTtsSpeed();
                PlayerUiController.this.progressText.setText(String.valueOf(speed));
            }
        }
    };
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener(){

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is in thousandths, since updateProgress writes the fraction times 1000.
            // Integer division drops the tenths, so 537 shows as 53% here, while updateProgress
            // would show 53.7%.
            if (PlayerUiController.this.activityRef.get() != null && PlayerUiController.this.panelView != null) {
                TextView textPercent = (TextView)PlayerUiController.this.panelView.findViewById(R.id.TextViewPercent);
                textPercent.setText(progress / 10 + "%");
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            // Dragging stops any player not in state 0 first, so speech does not run on at the old
            // position.
            if (PlayerUiController.this.ttsPlayer != null && PlayerUiController.this.ttsPlayer.getState() != 0) {
                PlayerUiController.this.stopTts(false, true);
            }
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // The thousandths become a fraction again, e.g. 250 becomes 0.25. After 800 ms
            // scheduleSaveTimer runs updateTimerDisplay, which starts listening again if the
            // player then reports state 0.
            PlayerUiController.this.playListener.seekTo((float)seekBar.getProgress() / 1000.0f);
            PlayerUiController.this.scheduleSaveTimer();
        }
    };
    public View.OnClickListener timerClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Each button sets a count in seconds: time_30 gives 1200 (20 minutes), time_60 1800,
            // time_90 2700, time_120 600, time_custom 3600, and time_notime 0, which clears the
            // timer. setTimerButtons maps the minutes back: 20 selects button30, 30 button60, 45
            // button90, 10 button120 and 60 buttonCustom.
            switch (v.getId()) {
                case R.id.time_30: {
                    PlayerUiController.this.setListenTimer(1200);
                    break;
                }
                case R.id.time_60: {
                    PlayerUiController.this.setListenTimer(1800);
                    break;
                }
                case R.id.time_90: {
                    PlayerUiController.this.setListenTimer(2700);
                    break;
                }
                case R.id.time_120: {
                    PlayerUiController.this.setListenTimer(600);
                    break;
                }
                case R.id.time_notime: {
                    PlayerUiController.this.setListenTimer(0);
                    break;
                }
                case R.id.time_custom: {
                    PlayerUiController.this.setListenTimer(3600);
                }
            }
        }
    };
    public View.OnClickListener timerToggleListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if (PlayerUiController.this.activityRef.get() == null) {
                return;
            }
            if (PlayerUiController.this.panelView != null) {
                LinearLayout timeList = (LinearLayout)PlayerUiController.this.panelView.findViewById(R.id.ll_time_list);
                if (timeList != null) {
                    // After the list toggles, the timer buttons are restyled to match the
                    // activity's timer.
                    if (timeList.getVisibility() == View.VISIBLE) {
                        timeList.setVisibility(View.GONE);
                    } else {
                        timeList.setVisibility(View.VISIBLE);
                    }
                }
            }
            PlayerUiController.this.applySettingsStyle(true);
        }
    };
    public View.OnClickListener exitClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Leaves listen mode at once, without the confirmation that showExitDialog offers.
            PlayerUiController.this.closeListenPanel();
        }
    };
    public TtsListener ttsListener = new TtsListener(){
        // Last percent handled by onSpeakProgress. A repeat of that value returns at once; it is
        // not updated when the method returns early for lack of textDraw, the player or the
        // activity.
        int lastPercent = -1;
        // Holders that PlayData.getChapterInfo fills on each progress callback, so nothing is
        // allocated per update; onSpeakProgress is synchronized, so two calls never fill them at
        // the same time.
        PlayData.PlayChapterInfo startChapter = new PlayData.PlayChapterInfo(0);
        PlayData.PlayChapterInfo endChapter = new PlayData.PlayChapterInfo(0);

        @Override
        public void onSpeakBegin() {
            // Speech has started, so the waiting state on both the activity and textDraw is
            // cleared before playListener hears of the state change.
            TextViewerActivity activity = PlayerUiController.this.activityRef.get();
            if (activity != null) {
                activity.hideWaiting();
                activity.onListenStarted();
            }
            if (PlayerUiController.this.textDraw != null) {
                PlayerUiController.this.textDraw.setWaiting(false);
            }
            PlayerUiController.this.notifyListener();
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onCompleted() {
            // Completions are ignored while audio focus is lost, so reading stays on the current
            // page until focus returns and focusListener resumes the player.
            if (PlayerUiController.this.focusLost) {
                return;
            }
            if (com.tormelin.frame.Utils.isDestroyed(PlayerUiController.this.activityRef.get())) {
                return;
            }
            // resumeReading touches views, so it runs on the main thread. Any Throwable there ends
            // listen mode through exitListenMode instead of escaping.
            FrameConst.runOnMainThread(new Runnable(){

                @Override
                public void run() {
                    try {
                        PlayerUiController.this.resumeReading();
                    }
                    catch (Throwable e) {
                        e.printStackTrace();
                        PlayerUiController.this.exitListenMode();
                    }
                }
            });
        }

        @Override
        public void onBufferProgress(int errorCode, int currentTaskID, int totalTaskCount, String message) {
        }

        @Override
        public void onError(TtsError error) {
            String message = error.msg;
            // Any engine error reopens the listen panel, where reloadTtsInfo refreshes the engine
            // and speaker lists.
            PlayerUiController.this.showListenPanel();
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public synchronized void onSpeakProgress(int percent, int startIndex, int endIndex) {
            if (this.lastPercent == percent) {
                return;
            }
            // Nothing moves when textDraw, the player or the activity is gone. lastPercent stays
            // unchanged then, so the same percent is handled again on a later call.
            if (PlayerUiController.this.textDraw == null || PlayerUiController.this.ttsPlayer == null || PlayerUiController.this.activityRef.get() == null) {
                return;
            }
            // Progress means audio is flowing, so a leftover waiting state is cleared here as well
            // as in onSpeakBegin.
            if (PlayerUiController.this.activityRef.get().isWaiting()) {
                PlayerUiController.this.activityRef.get().hideWaiting();
                if (PlayerUiController.this.textDraw != null) {
                    PlayerUiController.this.textDraw.setWaiting(false);
                }
            }
            PlayData playData = PlayerUiController.this.ttsPlayer != null ? PlayerUiController.this.ttsPlayer.getPlayData() : null;
            if (playData != null) {
                try {
                    // endIndex is treated as exclusive, so the chapter and location of endIndex -
                    // 1, the last spoken character, fill endChapter.
                    playData.getChapterInfo(this.startChapter, startIndex);
                    playData.getChapterInfo(this.endChapter, endIndex - 1);
                    if (this.startChapter.chapter != null && this.endChapter.chapter != null && PlayerUiController.this.textDraw.containsChapters(this.startChapter, this.endChapter)) {
                        // Interpolate the spoken position between the two chapter offsets.
                        long offset = this.startChapter.location + (this.endChapter.location - this.startChapter.location) * (long)percent / 100L;
                        // With start location 1000, end location 1400 and percent 25, the offset
                        // is 1000 + 400 * 25 / 100 = 1100; multiplying before dividing keeps the
                        // precision. A true result from scrollToOffset means the page moved, so
                        // the position views update; false only redraws.
                        if (PlayerUiController.this.textDraw.scrollToOffset(offset, this.endChapter.chapter)) {
                            PlayerUiController.this.updateReadPositionView();
                        } else {
                            PlayerUiController.this.textDraw.invalidate();
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.lastPercent = percent;
        }
    };
    public View.OnClickListener speedClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // The current speed is read back from the label text, so the label holds the value
            // between taps. Text that is not an integer throws, and the tap then changes nothing.
            String num = PlayerUiController.this.progressText.getText().toString();
            try {
                int speed = Integer.valueOf(num);
                int id = v.getId();
                if (id == R.id.label_rapid) {
                    // Steps of 5, clamped to 0..100: 93 becomes 98 and 97 becomes 100; going down,
                    // 7 becomes 2 and 4 becomes 0.
                    speed = speed < 95 ? (speed += 5) : 100;
                } else if (id == R.id.label_slow) {
                    speed = speed > 5 ? (speed -= 5) : 0;
                }
                // Playback is stopped before the new value goes to setPitch. scheduleSaveTimer
                // starts listening again 800 ms later through updateTimerDisplay if the player is
                // back in state 0.
                if (PlayerUiController.this.ttsPlayer != null && PlayerUiController.this.ttsPlayer.getState() != 0) {
                    PlayerUiController.this.stopTts(false, true);
                }
                PlayerUiController.this.progressText.setText("" + speed);
                if (PlayerUiController.this.ttsPlayer != null) {
                    PlayerUiController.this.ttsPlayer.setPitch(speed);
                }
                PlayerUiController.this.scheduleSaveTimer();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void setCanHide(boolean canHide) {
        this.canHide = canHide;
    }

    /**
     * Without a player this reports 4, the value for which onKeyDown skips its back handling and
     * updateTimerDisplay closes the panel.
     */
    public int getPlayerState() {
        if (this.ttsPlayer != null) {
            return this.ttsPlayer.getState();
        }
        return 4;
    }

    public void setPlayerCode(int playerCode) {
        if (this.ttsPlayer != null) {
            this.ttsPlayer.playerCode = playerCode;
        }
    }

    public final boolean isPlayerNull() {
        if (this.ttsPlayer == null) {
            return true;
        }
        return false;
    }

    public void onProgressUpdate(float progress) {
    }

    /**
     * Steps run in order. The message handler exists before anything can post to it,
     * BookPlayerHelper is given the activity before its stored mode is read, and initListenMode
     * switches a stored mode of 2 to 1. The player itself is not created here; beginPlayback
     * builds it on first use.
     */
    public PlayerUiController(TextViewerActivity activity, TextDraw textDraw, PlayListener playListener, ListenTimeAccumulator timeAccumulator) {
        this.activityRef = new WeakReference<TextViewerActivity>(activity);
        this.textDraw = textDraw;
        this.playListener = playListener;
        this.timeAccumulator = timeAccumulator;
        this.initHandler();
        this.resetState();
        BookPlayerHelper.init(activity);
        // dpToPx converts in place: marginDp holds 110 dp until this line and a pixel count
        // afterwards.
        this.marginDp = com.tormelin.frame.Utils.dpToPx(this.marginDp);
        this.playerMode = BookPlayerHelper.getPlayerMode();
        if (this.playerMode == 2) {
            this.initListenMode();
        }
        WeakReference<PlayerUiController> controllerRef = new WeakReference<PlayerUiController>(this);
        // Forwards through a weak reference so the player does not keep the controller alive.
        this.ttsCallback = new TtsListener(){

            @Override
            public void onBufferProgress(int errorCode, int currentTaskID, int totalTaskCount, String content) {
                PlayerUiController controller = controllerRef.get();
                if (controller == null) {
                    return;
                }
                controller.ttsListener.onBufferProgress(errorCode, currentTaskID, totalTaskCount, content);
            }

            @Override
            public void onCompleted() {
                PlayerUiController controller = controllerRef.get();
                if (controller == null) {
                    return;
                }
                controller.ttsListener.onCompleted();
            }

            @Override
            public void onSpeakPaused() {
                PlayerUiController controller = controllerRef.get();
                if (controller == null) {
                    return;
                }
                controller.ttsListener.onSpeakPaused();
            }

            @Override
            public void onError(TtsError error) {
                PlayerUiController controller = controllerRef.get();
                if (controller == null) {
                    return;
                }
                controller.ttsListener.onError(error);
            }

            @Override
            public void onSpeakBegin() {
                PlayerUiController controller = controllerRef.get();
                if (controller == null) {
                    return;
                }
                controller.ttsListener.onSpeakBegin();
            }

            @Override
            public void onSpeakResumed() {
                PlayerUiController controller = controllerRef.get();
                if (controller == null) {
                    return;
                }
                controller.ttsListener.onSpeakResumed();
            }

            @Override
            public void onSpeakProgress(int percent, int startIndex, int endIndex) {
                PlayerUiController controller = controllerRef.get();
                if (controller == null) {
                    return;
                }
                controller.ttsListener.onSpeakProgress(percent, startIndex, endIndex);
            }
        };
        // Whatever message arrives, the handler reports a completion through ttsCallback, so the
        // message 0 from scheduleTick acts as a delayed end of speech that sends resumeReading on.
        this.ttsHandler = new Handler(Looper.getMainLooper(), new Handler.Callback(){

            @Override
            public boolean handleMessage(@NonNull Message msg) {
                PlayerUiController.this.ttsCallback.onCompleted();
                return true;
            }
        });
    }

    public final void onPlayerChanged(BookPlayer player) {
    }

    /**
     * A player counts as initialised only when it is non-null and isServiceInstalled reports true;
     * updateTimerDisplay does not start listening otherwise.
     */
    public final boolean isPlayerInitialized(BookPlayer player) {
        return player != null && player.isServiceInstalled();
    }

    /**
     * isClose true skips updateTimerDisplay, so closing does not restart or resume playback; with
     * false, the timer and player state are first acted on through updateTimerDisplay. Messages 0
     * and 1 are removed in both cases, pinned or not.
     */
    public void hidePanel(boolean isClose) {
        if (!isClose) {
            this.updateTimerDisplay(false);
        }
        if (!this.panelPinned) {
            this.panelHidden = true;
            if (this.activityRef.get() != null) {
                // Clearing FLAG_FORCE_NOT_FULLSCREEN lets the reader go back to full screen;
                // restoreBrightness adds the flag again.
                this.activityRef.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
            try {
                if (this.panelView != null) {
                    this.panelView.setVisibility(View.GONE);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (this.textDraw != null) {
                this.textDraw.setListenSettingShow(false);
            }
        }
        if (this.handler != null) {
            this.handler.removeMessages(0);
            this.handler.removeMessages(1);
        }
    }

    public void refreshSettings() {
        // Does nothing before inflatePanel, since every view it restyles belongs to the panel.
        if (this.panelView == null) {
            return;
        }
        this.refreshNightMode();
        this.applySettingsStyle(false);
    }

    /**
     * Returns true, consuming the event, whenever the activity is waiting. On ACTION_UP, it
     * tells textDraw whether the touch landed outside the panel's screen bounds, then returns
     * false.
     */
    public boolean handleTouchOutsidePanel(MotionEvent ev) {
        if (this.activityRef.get() != null && this.activityRef.get().isWaiting()) {
            return true;
        }
        // Only a finger lifted while the panel is visible is classified. Edges count as inside, so
        // for a panel at (0, 800) sized 1080 by 600, rawY 1400 is inside and 1401 is outside.
        if (ev.getAction() == MotionEvent.ACTION_UP && this.panelView != null && this.panelView.getVisibility() == View.VISIBLE) {
            int[] position = new int[2];
            this.panelView.getLocationOnScreen(position);
            if (ev.getRawX() < (float)position[0] || ev.getRawX() > (float)(position[0] + this.panelView.getWidth()) || ev.getRawY() < (float)position[1] || ev.getRawY() > (float)(position[1] + this.panelView.getHeight())) {
                this.textDraw.setListenSettingHide(true);
            } else {
                this.textDraw.setListenSettingHide(false);
            }
        }
        return false;
    }

    /**
     * isFirst calls startSpeaking on the current PlayData; otherwise the player's resume is
     * called.
     */
    public final void toggleTtsPlayback(boolean isFirst) {
        if (this.ttsPlayer != null) {
            if (isFirst) {
                this.ttsPlayer.startSpeaking();
            } else {
                this.ttsPlayer.resume();
            }
        }
    }

    /**
     * Pauses whenever a player exists; the player state is not checked, so a stopped player also
     * receives pause.
     */
    public void pauseIfPlaying() {
        if (this.isPlayerNull()) {
            return;
        }
        if (this.ttsPlayer != null) {
            this.pauseTts();
        }
    }

    public void resetState() {
        this.panelPinned = false;
        this.panelHidden = true;
    }

    /**
     * Releases the given player only when it is non-null and not initialised, that is, when
     * isServiceInstalled reports false; an initialised player is left as it is.
     */
    public final void releasePlayer(BookPlayer player) {
        if (player != null && !this.isPlayerInitialized(player)) {
            player.release();
        }
    }

    /**
     * Removes every pending message and posted runnable before dropping the handler, so none of
     * them run afterwards. A later initHandler call builds a new one, since it returns early only
     * while handler is set.
     */
    public final void releaseHandler() {
        if (this.handler == null) {
            return;
        }
        this.clearHandlerMessages();
        this.handler = null;
    }

    /**
     * Starts the activity's timer from its stored seconds only when no timer is running and the
     * count is positive, and shows it as mm:ss: 125 seconds gives 02:05 and 1500 gives 25:00. With
     * a running timer or no seconds, the views stay as they are.
     */
    public void restoreTimerDisplay() {
        int second;
        if (this.activityRef.get() == null) {
            return;
        }
        if (this.panelView != null) {
            TextView textMinute = (TextView)this.panelView.findViewById(R.id.currentTime);
            TextView textColon = (TextView)this.panelView.findViewById(R.id.currentTimemh);
            TextView textSecond = (TextView)this.panelView.findViewById(R.id.currentTime2);
            if (this.activityRef.get().isTimerRunning()) {
                return;
            }
            if ((second = this.activityRef.get().getTimerSeconds()) > 0) {
                this.activityRef.get().setCountdownEnabled(true);
                this.activityRef.get().setCountdownPaused(false);
                this.activityRef.get().startTimer(second);
                textColon.setText(":");
                int minute = second / 60;
                if (minute < 10) {
                    textMinute.setText("0" + minute);
                } else {
                    textMinute.setText(String.valueOf(minute));
                }
                if ((second %= 60) < 10) {
                    textSecond.setText("0" + second);
                } else {
                    textSecond.setText(String.valueOf(second));
                }
            }
        }
    }

    /**
     * screenDimmed is set even without an activity, so restoreBrightness still reports true later.
     * A brightness of 0.04 is four percent of full.
     */
    public void dimScreen() {
        this.screenDimmed = true;
        if (this.activityRef.get() == null) {
            return;
        }
        this.activityRef.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        WindowManager.LayoutParams params = this.activityRef.get().getWindow().getAttributes();
        // FLAG_KEEP_SCREEN_ON is added so the dimmed screen stays on while listening goes on.
        params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.screenBrightness = 0.04f;
        this.activityRef.get().getWindow().setAttributes(params);
        if (this.panelView != null) {
            this.panelView.findViewById(R.id.layout_black).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves on to the page being spoken (page mode turns, scroll mode scrolls a screen); only a
     * reader auto-scrolling goes on with its roll. refreshPageText follows after
     * twice PageTurnner.getDuration(2), through a weak reference; if the controller is gone by
     * then, the runnable does nothing.
     */
    public final void updateReadPositionView() {
        if (this.textDraw == null) {
            return;
        }
        if (!this.textDraw.autoReading) {
            this.textDraw.prepareNextPage();
        } else {
            this.textDraw.startScroll(false);
        }
        this.updateProgress();
        WeakReference<PlayerUiController> controllerRef = new WeakReference<PlayerUiController>(this);
        // The delay is 400 * 2 = 800 ms when textDraw has no pageTurner, else twice
        // pageTurner.getDuration(2). refreshPageText may call this method again, so page moves
        // chain until no turn is needed.
        this.textDraw.postDelayed(new Runnable(){

            @Override
            public void run() {
                PlayerUiController controller = controllerRef.get();
                if (controller == null) {
                    return;
                }
                controller.refreshPageText();
            }
        }, (long)(this.textDraw.pageTurner == null ? 400 : this.textDraw.pageTurner.getDuration(2)) * 2L);
    }

    /**
     * The same focusListener given to requestAudioFocus must be passed; once the activity is gone,
     * no abandon call is made.
     */
    public final void releaseAudioFocus() {
        Activity activity = this.activityRef != null ? this.activityRef.get() : null;
        if (activity == null) {
            return;
        }
        AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this.focusListener);
    }

    /**
     * abandonAudioFocus identifies the request by listener, so the same focusListener instance must
     * be passed there.
     */
    public final void requestAudioFocus() {
        Activity activity = this.activityRef != null ? this.activityRef.get() : null;
        if (activity == null) {
            return;
        }
        AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        // STREAM_MUSIC with AUDIOFOCUS_GAIN asks for lasting focus. beginPlayback calls this on
        // every start, and later losses and gains arrive in focusListener.
        audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Picks one of four stop-watch drawables from the day setting and from whether the activity's
     * timer minutes are nonzero. Any exception, such as one from a panel not yet inflated, is
     * logged and leaves the icon as it was.
     */
    public final void refreshStopWatchIcon() {
        try {
            if (SettingContent.getInstance().isDayMode()) {
                if (this.activityRef.get() != null) {
                    if (this.activityRef.get().getTimerMinutes() != 0) {
                        this.panelView.findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.dn_day_bt_watch_selecting);
                    } else {
                        this.panelView.findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.dn_day_bt_watch_nor);
                    }
                }
            } else if (this.activityRef.get() != null) {
                if (this.activityRef.get().getTimerMinutes() != 0) {
                    this.panelView.findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.dn_night_bt_watch_selecting);
                } else {
                    this.panelView.findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.dn_night_btn_stop_watch);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string above 3600 seconds and 00:00 for negatives. Below an hour it gives
     * mm:ss, e.g. 125 gives 02:05 and 3599 gives 59:59, and exactly 3600 gives 01:00:00.
     */
    public final String formatTime(int second) {
        String time = "";
        int hour = second / 3600;
        if (second > 3600) {
            return "";
        }
        if (second < 0) {
            return "00:00";
        }
        int minute = second % 3600 / 60;
        second %= 60;
        if (hour == 0) {
            time = (minute < 10 ? "0" + minute : Integer.valueOf(minute)) + ":" + (second < 10 ? "0" + second : second);
        } else {
            time = (hour < 10 ? "0" + hour : Integer.valueOf(hour)) + ":" + (minute < 10 ? "0" + minute : Integer.valueOf(minute)) + ":" + (second < 10 ? "0" + second : second);
        }
        return time;
    }

    /**
     * stopPlay also leaves play-book mode in textDraw, while false keeps the page in that mode;
     * notify tells EyestrainHelper that listening ended. The waiting state is always cleared, but
     * the player is stopped and playListener.onPlayStop called only when both the player and
     * textDraw exist.
     */
    public void stopTts(boolean stopPlay, boolean notify) {
        if (this.activityRef.get() != null) {
            this.activityRef.get().hideWaiting();
        }
        if (this.textDraw != null) {
            this.textDraw.setWaiting(false);
        }
        if (this.ttsPlayer != null && this.textDraw != null) {
            this.setTtsPlaying(false);
            this.ttsPlayer.stop();
            this.textDraw.clearPlayHighlight();
            if (stopPlay) {
                this.textDraw.setPlayBookMode(false);
            }
            try {
                this.textDraw.invalidate();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            this.playListener.onPlayStop();
        }
        if (notify) {
            EyestrainHelper.onListenStop();
            EyestrainHelper.listening = false;
        }
    }

    /**
     * Handles the end of the spoken text. A player not in state 0 first tries startListening
     * again, and success ends the method. If that fails with text still on the page, the highlight
     * is cleared, the view moves on and scheduleTick retries in 2000 ms. An empty page or a player
     * in state 0 leads out of listen mode, with the player set to state 4 and the panel hidden.
     */
    public final void resumeReading() {
        if (this.ttsPlayer == null) {
            return;
        }
        if (this.ttsPlayer.getState() != 0) {
            if (this.startListening(false, false)) {
                return;
            }
            try {
                if (!this.textDraw.isPageEmpty()) {
                    this.textDraw.clearPlayHighlight();
                    try {
                        this.textDraw.invalidate();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.updateReadPositionView();
                    this.scheduleTick();
                    return;
                }
                // Nothing left to read on this page: stop and leave listen mode below.
                this.stopTts(true, true);
                if (this.exitDialog != null) {
                    // onContentEmpty gets true only when an exit dialog exists and is not showing,
                    // and false when there is no dialog; startListening uses the same rule.
                    this.playListener.onContentEmpty(!this.exitDialog.isShowing());
                } else {
                    this.playListener.onContentEmpty(false);
                }
                if (this.textDraw != null) {
                    this.textDraw.postLayoutDelayed();
                }
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Reached after an empty page, after a NullPointerException above, or with a player
        // already in state 0. Both branches below leave the player in state 4, which
        // getPlayerState and onKeyDown read as no active listening.
        this.stopTts(true, true);
        if (this.textDraw != null) {
            this.textDraw.setPlayBookMode(false);
        }
        if (this.ttsPlayer.getState() == 0) {
            this.playListener.onListenExit();
            this.playListener.onPlayStop();
            this.ttsPlayer.setState(4);
            // hidePanel(true) skips updateTimerDisplay, so hiding does not act on the player state
            // again.
            this.hidePanel(true);
            this.applySettingsStyle(true);
        } else {
            if (this.ttsPlayer != null && this.ttsPlayer.getState() != 0) {
                this.stopTts(true, true);
                this.hidePanel(true);
            }
            this.playListener.onListenExit();
            this.playListener.onPlayStop();
            this.ttsPlayer.setState(4);
            this.applySettingsStyle(true);
        }
        // When the activity reports a pending timer, it is applied with the stored seconds after
        // playback has stopped.
        if (this.activityRef.get() != null && this.activityRef.get().isTimerPending()) {
            this.activityRef.get().applyTimer(this.activityRef.get().getTimerSeconds());
        }
    }

    /**
     * Mirrors the listening flag into the activity; stopTts clears it and startListening sets it
     * when speech starts.
     */
    public final void setTtsPlaying(boolean playing) {
        if (this.activityRef.get() != null && this.activityRef.get() instanceof TextViewerActivity) {
            this.activityRef.get().setListening(playing);
        }
    }

    public final void applyViewMode(boolean animated) {
        ViewModeWorker.setViewMode(this.panelView, SettingContent.getInstance().isDayMode());
    }

    /**
     * Shows a positive count as minutes and seconds with no hour part, so 61 shows 01:01 and 6000
     * shows 100:00. Zero or less puts the no-timer text in the colon view and blanks the digits,
     * and a NullPointerException from absent views is logged.
     */
    public void showTimerValue(int second) {
        if (this.activityRef.get() == null) {
            return;
        }
        if (this.panelView != null) {
            TextView textMinute = (TextView)this.panelView.findViewById(R.id.currentTime);
            TextView textColon = (TextView)this.panelView.findViewById(R.id.currentTimemh);
            TextView textSecond = (TextView)this.panelView.findViewById(R.id.currentTime2);
            try {
                if (second > 0) {
                    textColon.setText(":");
                    if (second / 60 < 10) {
                        textMinute.setText("0" + second / 60);
                    } else {
                        textMinute.setText(String.valueOf(second / 60));
                    }
                    if (second % 60 < 10) {
                        textSecond.setText("0" + second % 60);
                    } else {
                        textSecond.setText(String.valueOf(second % 60));
                    }
                } else {
                    textColon.setText(R.string.read_time_notime_show);
                    textMinute.setText("");
                    textSecond.setText("");
                }
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates the panel once: a ViewStub leaves the hierarchy when inflated, so later calls rely
     * on panelView being set. The activity must still exist, since it is used without a null
     * check, and the panel starts hidden until showListenPanel.
     */
    public final void inflatePanel() {
        if (this.panelView == null) {
            final TextViewerActivity activity = this.activityRef.get();
            ViewStub stub = (ViewStub)activity.findViewById(R.id.stub_listen_setting);
            this.panelView = stub.inflate();
            this.panelView.setVisibility(View.GONE);
            this.topLayout = this.panelView.findViewById(R.id.LinearLayouttop1);
            this.ttsRecycler = this.panelView.findViewById(R.id.tts);
            this.ttsAdapter = new TtsShowAdapter(activity, 0);
            this.ttsAdapter.setItemClickListener(new View.OnClickListener(){

                public void onClick(View v) {
                    TtsApi ttsApi = (TtsApi)v.getTag(R.id.style_click_wrap_data);
                    // Tapping the engine already in use does nothing. Any other engine is applied
                    // and playback restarts through beginPlayback with flag1 true, so speaking
                    // begins even when collectPlayText finds nothing new.
                    if (PlayerUiController.this.ttsPlayer != null && PlayerUiController.this.ttsPlayer.getTtsApi() == ttsApi) {
                        return;
                    }
                    PlayerUiController.this.applyTtsApi(ttsApi);
                    PlayerUiController.this.beginPlayback(false, true);
                }
            });
            this.ttsRecycler.setAdapter(this.ttsAdapter);
            // Orientation 0 is LinearLayoutManager.HORIZONTAL, so the engine and speaker lists
            // scroll sideways.
            this.ttsRecycler.setLayoutManager(new LinearLayoutManager(activity, 0, false));
            this.moreSpeakerView = this.panelView.findViewById(R.id.more_speaker);
            this.moreSpeakerView.setOnClickListener(new View.OnClickListener(){

                public void onClick(View v) {
                    if (PlayerUiController.this.ttsPlayer != null) {
                        PlayerUiController.this.ttsPlayer.addMoreSpeaker();
                    }
                }
            });
            this.speakerRecycler = this.panelView.findViewById(R.id.speaker);
            this.speakerAdapter = new TtsSpeakerAdapter(activity, 0);
            this.speakerRecycler.setAdapter(this.speakerAdapter);
            this.speakerAdapter.setItemClickListener(new View.OnClickListener(){

                public void onClick(View v) {
                    TtsBookPlayer.TtsSpeaker ttsApi = (TtsBookPlayer.TtsSpeaker)v.getTag(R.id.style_click_wrap_data);
                    // The adapter's selection is updated before switchSpeaker, which resets a
                    // player not in state 0 and starts speaking with the new speaker.
                    PlayerUiController.this.speakerAdapter.setSelectItem(ttsApi);
                    PlayerUiController.this.speakerAdapter.notifyDataSetChanged();
                    PlayerUiController.this.switchSpeaker(ttsApi);
                }
            });
            this.speakerRecycler.setLayoutManager(new LinearLayoutManager(activity, 0, false));
            this.progressSeekBar = this.panelView.findViewById(R.id.listen_progress_seekBar);
            this.progressSeekBar.setOnSeekBarChangeListener(this.seekListener);
            this.speedLayout = this.panelView.findViewById(R.id.ll_speed);
            this.speedDivider = this.panelView.findViewById(R.id.line_speed);
            this.speedDivider = this.panelView.findViewById(R.id.line_speed);
            this.speakerDivider = this.panelView.findViewById(R.id.line_speaker);
            this.exitLayout = (LinearLayout)this.panelView.findViewById(R.id.layout_exit_read);
            // Layout style 2 pads the exit control on the right and the timer control on the left
            // by 51 dp; other styles use no padding.
            this.exitLayout.setPadding(0, 0, com.tormelin.frame.Utils.dpToPx(BookPlayerHelper.getLayoutStyle() == 2 ? 51.0f : 0.0f), 0);
            this.exitLayout.setOnClickListener(this.exitClickListener);
            this.timerLayout = (LinearLayout)this.panelView.findViewById(R.id.ll_newTimer);
            this.timerLayout.setPadding(com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, BookPlayerHelper.getLayoutStyle() == 2 ? 51.0f : 0.0f), 0, 0, 0);
            this.timerLayout.setOnClickListener(this.timerToggleListener);
            this.button30 = (Button)this.panelView.findViewById(R.id.time_30);
            this.button30.setOnClickListener(this.timerClickListener);
            this.button60 = (Button)this.panelView.findViewById(R.id.time_60);
            this.button60.setOnClickListener(this.timerClickListener);
            this.button90 = (Button)this.panelView.findViewById(R.id.time_90);
            this.button90.setOnClickListener(this.timerClickListener);
            this.button120 = (Button)this.panelView.findViewById(R.id.time_120);
            this.button120.setOnClickListener(this.timerClickListener);
            this.buttonNoTime = (Button)this.panelView.findViewById(R.id.time_notime);
            this.buttonNoTime.setOnClickListener(this.timerClickListener);
            this.buttonCustom = (Button)this.panelView.findViewById(R.id.time_custom);
            this.buttonCustom.setOnClickListener(this.timerClickListener);
            this.slowLabel = (TextView)this.panelView.findViewById(R.id.label_slow);
            this.progressText = (TextView)this.panelView.findViewById(R.id.text_progress);
            this.rapidLabel = (TextView)this.panelView.findViewById(R.id.label_rapid);
            this.rapidLabel.setOnClickListener(this.speedClickListener);
            this.slowLabel.setOnClickListener(this.speedClickListener);
            // Styling runs only after all six timer buttons are looked up, because
            // applySettingsStyle restyles each of them.
            this.refreshNightMode();
            this.applySettingsStyle(false);
            this.offlineSettingView = (TextView)this.panelView.findViewById(R.id.offline_setting);
            // Opens the system TTS settings with REQUEST_CODE_TTS_SETTINGS, which onActivityResult
            // matches.
            // returnFromTtsSettings records whether the player was in state 2, so only a playing
            // player is resumed on return. With no player, the exception is logged.
            this.offlineSettingView.setOnClickListener(new View.OnClickListener(){

                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("com.android.settings.TTS_SETTINGS");
                    activity.startActivityForResult(intent, REQUEST_CODE_TTS_SETTINGS);
                    try {
                        PlayerUiController.this.returnFromTtsSettings = PlayerUiController.this.ttsPlayer.getState() == 2;
                        if (PlayerUiController.this.ttsPlayer.getState() == 2) {
                            PlayerUiController.this.ttsPlayer.pause();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Restyles the seek bar, the six timer buttons and the dividers for day or night, then selects
     * the timer button that matches the activity's timer minutes. Minutes without a button, such
     * as 25, pass -1 to setTimerButtons, which matches no case and leaves the selection as it was.
     * The stop-watch icon is refreshed even when the activity is gone.
     */
    public final void applySettingsStyle(boolean stopPlay) {
        if (this.activityRef.get() != null) {
            boolean isDayMode = SettingContent.getInstance().isDayMode();
            if (this.panelView == null) {
                return;
            }
            if (this.progressSeekBar != null) {
                Drawable thumb = DayNight.getDrawable("seekbar_thumb_text", 0, isDayMode);
                this.progressSeekBar.setThumb(thumb);
                Drawable drawable = this.progressSeekBar.getResources().getDrawable(isDayMode ? R.drawable.seekbar_style_text_day : R.drawable.seekbar_style_text_night);
                this.progressSeekBar.setProgressDrawable(drawable);
            }
            // In night mode the colors carry alpha, e.g. the normal background is white at 0x33
            // opacity.
            int bgNormal = Color.parseColor(isDayMode ? "#f5f5f5" : "#33ffffff");
            int bgSelected = Color.parseColor(isDayMode ? "#fb5a9c" : "#dd377b");
            int textNormal = Color.parseColor(isDayMode ? "#999999" : "#61ffffff");
            int textSelected = Color.parseColor(isDayMode ? "#ffffff" : "#deffffff");
            this.styleTextButton(this.button30, bgNormal, bgSelected, textNormal, textSelected);
            this.styleTextButton(this.button60, bgNormal, bgSelected, textNormal, textSelected);
            this.styleTextButton(this.button90, bgNormal, bgSelected, textNormal, textSelected);
            this.styleTextButton(this.button120, bgNormal, bgSelected, textNormal, textSelected);
            this.styleTextButton(this.buttonNoTime, bgNormal, bgSelected, textNormal, textSelected);
            this.styleTextButton(this.buttonCustom, bgNormal, bgSelected, textNormal, textSelected);
            if (isDayMode) {
                // Day mode selects the no-timer button only when no timer runs and the minutes are
                // 0; a running timer with 0 minutes falls through to -1.
                if (!this.activityRef.get().isTimerRunning() && this.activityRef.get().getTimerMinutes() == 0) {
                    this.setTimerButtons(0, true);
                } else if (this.activityRef.get().getTimerMinutes() == 10) {
                    this.setTimerButtons(10, true);
                } else if (this.activityRef.get().getTimerMinutes() == 20) {
                    this.setTimerButtons(20, true);
                } else if (this.activityRef.get().getTimerMinutes() == 30) {
                    this.setTimerButtons(30, true);
                } else if (this.activityRef.get().getTimerMinutes() == 45) {
                    this.setTimerButtons(45, true);
                } else if (this.activityRef.get().getTimerMinutes() == 60) {
                    this.setTimerButtons(60, true);
                } else {
                    this.setTimerButtons(-1, true);
                }
                if (this.speedDivider != null) {
                    this.speedDivider.setBackgroundColor(this.speedDivider.getResources().getColor(R.color.uniform_line));
                }
                if (this.speakerDivider != null) {
                    this.speakerDivider.setBackgroundColor(this.speakerDivider.getResources().getColor(R.color.uniform_line));
                }
            } else {
                if (this.speedDivider != null) {
                    this.speedDivider.setBackgroundColor(this.speedDivider.getResources().getColor(R.color.night_textread_line));
                }
                if (this.speakerDivider != null) {
                    this.speakerDivider.setBackgroundColor(this.speakerDivider.getResources().getColor(R.color.night_textread_line));
                }
                // Night mode follows the day branch, except that a stopped timer with 0 minutes
                // selects the no-timer button directly.
                if (this.activityRef.get() != null && (this.activityRef.get().isTimerRunning() || this.activityRef.get().getTimerMinutes() != 0)) {
                    if (this.activityRef.get().getTimerMinutes() == 10) {
                        this.setTimerButtons(10, false);
                    } else if (this.activityRef.get().getTimerMinutes() == 20) {
                        this.setTimerButtons(20, false);
                    } else if (this.activityRef.get().getTimerMinutes() == 30) {
                        this.setTimerButtons(30, false);
                    } else if (this.activityRef.get().getTimerMinutes() == 45) {
                        this.setTimerButtons(45, false);
                    } else if (this.activityRef.get().getTimerMinutes() == 60) {
                        this.setTimerButtons(60, false);
                    } else {
                        this.setTimerButtons(-1, true);
                    }
                } else {
                    this.setTimerButtons(0, false);
                }
            }
        }
        this.refreshStopWatchIcon();
    }

    /**
     * Built once: a second call returns while handler is set. The callback holds the controller
     * weakly and ignores every message once the controller, its handler or its player is gone.
     */
    public final void initHandler() {
        if (this.handler != null) {
            return;
        }
        final WeakReference<PlayerUiController> controllerRef = new WeakReference<PlayerUiController>(this);
        this.handler = new Handler(Looper.getMainLooper(), new Handler.Callback(){

            @Override
            public boolean handleMessage(@NonNull Message msg) {
                PlayerUiController controller = controllerRef.get();
                if (controller == null) {
                    return false;
                }
                Handler handler = controller.handler;
                if (handler == null) {
                    return false;
                }
                if (controller.ttsPlayer == null) {
                    return false;
                }
                // Queued messages with the same code are removed first, so a burst of sends is
                // handled once per arrival.
                handler.removeMessages(msg.what);
                switch (msg.what) {
                    // Message 0 only keeps itself queued every 1000 ms while a player exists.
                    // hidePanel, cancelPendingMessages and message 5 remove it, and
                    // clearHandlerMessages drops it with everything else.
                    case 0: {
                        controller.handler.sendEmptyMessageDelayed(0, 1000L);
                        break;
                    }
                    case 7: {
                        BaseActivity activity = controller.activityRef.get();
                        // Message 7 shows the activity's waiting view unless the activity is
                        // destroyed.
                        if (com.tormelin.frame.Utils.isDestroyed(activity)) break;
                        activity.showWaiting(0);
                        break;
                    }
                    // Message 3 switches to mode 1 through initListenMode, which also sets
                    // listenModeActive, then enables setNextEnabled and starts listening without
                    // the music check.
                    case 3: {
                        controller.initListenMode();
                        if (controller.ttsPlayer != null) {
                            controller.ttsPlayer.setNextEnabled(true);
                        }
                        controller.startListening(false, false);
                        break;
                    }
                    // Message 4 has no case of its own, so its arrival only clears later copies.
                    // Message 5 cancels pending 0 and 4, while message 6 schedules 4 after 10
                    // seconds and 0 after 2 seconds; both then notify the listener.
                    case 5: {
                        controller.handler.removeMessages(0);
                        controller.handler.removeMessages(4);
                        controller.notifyListener();
                        break;
                    }
                    case 6: {
                        controller.handler.sendEmptyMessageDelayed(4, 10000L);
                        controller.handler.sendEmptyMessageDelayed(0, 2000L);
                        controller.notifyListener();
                    }
                }
                return true;
            }
        });
    }

    public void notifyListener() {
        if (this.playListener != null) {
            this.playListener.onPlayStateChanged();
        }
    }

    /**
     * Stores mode 1 in BookPlayerHelper; closeListenPanel stores 2 back while listenModeActive is
     * still true.
     */
    public final void initListenMode() {
        this.listenModeActive = true;
        this.playerMode = 1;
        BookPlayerHelper.setPlayerMode(1);
    }

    /**
     * Returns before the panel exists; otherwise it only reads the day setting and logs any
     * exception.
     */
    public final void refreshNightMode() {
        if (this.panelView == null) {
            return;
        }
        try {
            SettingContent.getInstance().isDayMode();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a count of minutes in a numeric field and stores it as the activity's timer.
     * Nothing happens without the activity or the panel, and the dialog is shown only while the
     * activity is neither finishing nor destroyed.
     */
    public final void showCustomTimerDialog() {
        if (this.activityRef.get() == null) {
            return;
        }
        if (this.panelView == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activityRef.get());
        builder.setTitle(R.string.read_timing_title);
        LinearLayout dialogLayout = new LinearLayout(this.activityRef.get());
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setGravity(Gravity.CENTER);
        dialogLayout.setPadding(com.tormelin.frame.Utils.dpToPx(5.0f), com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 10.0f), com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 5.0f), com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 10.0f));
        final EditText input = new EditText(this.activityRef.get());
        input.setBackgroundResource(R.drawable.search_word);
        input.setText((CharSequence)"");
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setMaxLines(1);
        input.setTextColor(this.activityRef.get().getResources().getColor(R.color.common_black));
        input.setTextSize(18.0f);
        input.setGravity(Gravity.CENTER);
        dialogLayout.addView((View)input);
        builder.setView((View)dialogLayout);
        builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialog, int which) {
                if (input != null) {
                    com.tormelin.frame.Utils.hideSoftInput(input);
                }
                dialog.dismiss();
                if (input != null) {
                    TextView textMinute = (TextView)PlayerUiController.this.panelView.findViewById(R.id.currentTime);
                    TextView textColon = (TextView)PlayerUiController.this.panelView.findViewById(R.id.currentTimemh);
                    TextView textSecond = (TextView)PlayerUiController.this.panelView.findViewById(R.id.currentTime2);
                    String minutes = input.getText().toString().trim();
                    // The countdown is switched off first; startTimer below runs only while the
                    // player is in state 2.
                    PlayerUiController.this.activityRef.get().setCountdownEnabled(false);
                    PlayerUiController.this.activityRef.get().setCountdownPaused(false);
                    try {
                        // Empty input, five or more digits and negative values all become 1440
                        // minutes, that is 86400 seconds, and fewer than five digits above 1440,
                        // such as 2000, are also capped at 1440. Valid counts store minutes * 60,
                        // so 90 gives 5400 seconds shown as 90:00 and 5 shows 05:00. A 0 shows the
                        // no-timer text and keeps the stored seconds.
                        if (!(TextUtils.isEmpty((CharSequence)minutes) || minutes.length() >= 5 || Long.valueOf(minutes) < 0L)) {
                            if (minutes.length() < 5 && Long.valueOf(minutes) <= 1440L) {
                                int minute = Integer.valueOf(minutes);
                                if (minute > 0) {
                                    PlayerUiController.this.activityRef.get().setTimerSeconds(minute * 60);
                                    PlayerUiController.this.activityRef.get().setTimerMinutes(minute);
                                    textColon.setText((CharSequence)":");
                                    if (minute < 10) {
                                        textMinute.setText((CharSequence)("0" + minute));
                                    } else {
                                        textMinute.setText((CharSequence)String.valueOf(minute));
                                    }
                                    textSecond.setText((CharSequence)"00");
                                } else {
                                    textColon.setText(R.string.read_time_notime_show);
                                    textMinute.setText((CharSequence)"");
                                    textSecond.setText((CharSequence)"");
                                }
                            } else {
                                int second = 86400;
                                PlayerUiController.this.activityRef.get().setTimerSeconds(second);
                                PlayerUiController.this.activityRef.get().setTimerMinutes(1440);
                                textColon.setText((CharSequence)":");
                                textMinute.setText((CharSequence)"1440");
                                textSecond.setText((CharSequence)"00");
                            }
                        } else {
                            int second = 86400;
                            PlayerUiController.this.activityRef.get().setTimerSeconds(second);
                            PlayerUiController.this.activityRef.get().setTimerMinutes(1440);
                            textColon.setText((CharSequence)":");
                            textMinute.setText((CharSequence)"1440");
                            textSecond.setText((CharSequence)"00");
                        }
                    }
                    catch (Exception e) {
                        ToastUtil.showToast(R.string.operate_invalid);
                        textColon.setText(R.string.read_time_notime_show);
                        textMinute.setText((CharSequence)"");
                        textSecond.setText((CharSequence)"");
                    }
                    // The timer starts from the stored seconds only while the player is in state
                    // 2; otherwise the value is only stored.
                    if (PlayerUiController.this.ttsPlayer != null && PlayerUiController.this.ttsPlayer.getState() == 2) {
                        PlayerUiController.this.activityRef.get().startTimer(PlayerUiController.this.activityRef.get().getTimerSeconds());
                    }
                }
                PlayerUiController.this.refreshStopWatchIcon();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialog, int which) {
                if (input != null) {
                    com.tormelin.frame.Utils.hideSoftInput(input);
                }
                // Cancel blanks the display only when no timer is running, so an active countdown
                // stays visible.
                if (PlayerUiController.this.activityRef.get() != null && PlayerUiController.this.activityRef.get() instanceof TextViewerActivity && !PlayerUiController.this.activityRef.get().isTimerRunning()) {
                    TextView textMinute = (TextView)PlayerUiController.this.panelView.findViewById(R.id.currentTime);
                    TextView textColon = (TextView)PlayerUiController.this.panelView.findViewById(R.id.currentTimemh);
                    TextView textSecond = (TextView)PlayerUiController.this.panelView.findViewById(R.id.currentTime2);
                    textMinute.setText((CharSequence)"");
                    textSecond.setText((CharSequence)"");
                    textColon.setText(R.string.read_time_notime_show);
                }
                dialog.dismiss();
            }
        });
        if (!this.activityRef.get().isFinishing() && !this.activityRef.get().isDestroyed()) {
            builder.show();
        }
        // The soft keyboard is requested for the input at once, even when the dialog was not
        // shown.
        com.tormelin.frame.Utils.showSoftInput(input, 0L);
    }

    /**
     * Builds rounded drawables with a 20 dp radius for the normal and selected background colors
     * and passes both, with the two text colors, to the state-list factories.
     */
    public final void styleTextButton(TextView button, int bgNormal, int bgSelected, int textNormal, int textSelected) {
        int radii = com.tormelin.frame.Utils.dpToPx(20.0f);
        button.setBackground(GradientDrawableFactory.createStateList(GradientDrawableFactory.createDrawable(button.getContext(), bgNormal, 0, 0, radii),
                GradientDrawableFactory.createDrawable(button.getContext(), bgSelected, 0, 0, radii)));
        button.setTextColor(ColorStateListFactory.create(textNormal, textSelected));
    }

    /**
     * Selects one button for each known minute count (10, 20, 30, 45, 60 and 0) and clears the
     * other five; any other count, such as -1, matches no case and changes nothing. The counts
     * follow the seconds that timerClickListener sets, so 20 minutes from 1200 seconds selects
     * button30.
     */
    public final void setTimerButtons(int minute, boolean isDayMode) {
        try {
            switch (minute) {
                case 10: {
                    this.setButtonSelected(this.button30, isDayMode, false);
                    this.setButtonSelected(this.button60, isDayMode, false);
                    this.setButtonSelected(this.button90, isDayMode, false);
                    this.setButtonSelected(this.button120, isDayMode, true);
                    this.setButtonSelected(this.buttonCustom, isDayMode, false);
                    this.setButtonSelected(this.buttonNoTime, isDayMode, false);
                    break;
                }
                case 20: {
                    this.setButtonSelected(this.button30, isDayMode, true);
                    this.setButtonSelected(this.button60, isDayMode, false);
                    this.setButtonSelected(this.button90, isDayMode, false);
                    this.setButtonSelected(this.button120, isDayMode, false);
                    this.setButtonSelected(this.buttonCustom, isDayMode, false);
                    this.setButtonSelected(this.buttonNoTime, isDayMode, false);
                    break;
                }
                case 30: {
                    this.setButtonSelected(this.button30, isDayMode, false);
                    this.setButtonSelected(this.button60, isDayMode, true);
                    this.setButtonSelected(this.button90, isDayMode, false);
                    this.setButtonSelected(this.button120, isDayMode, false);
                    this.setButtonSelected(this.buttonCustom, isDayMode, false);
                    this.setButtonSelected(this.buttonNoTime, isDayMode, false);
                    break;
                }
                case 45: {
                    this.setButtonSelected(this.button30, isDayMode, false);
                    this.setButtonSelected(this.button60, isDayMode, false);
                    this.setButtonSelected(this.button90, isDayMode, true);
                    this.setButtonSelected(this.button120, isDayMode, false);
                    this.setButtonSelected(this.buttonCustom, isDayMode, false);
                    this.setButtonSelected(this.buttonNoTime, isDayMode, false);
                    break;
                }
                case 60: {
                    this.setButtonSelected(this.button30, isDayMode, false);
                    this.setButtonSelected(this.button60, isDayMode, false);
                    this.setButtonSelected(this.button90, isDayMode, false);
                    this.setButtonSelected(this.button120, isDayMode, false);
                    this.setButtonSelected(this.buttonCustom, isDayMode, true);
                    this.setButtonSelected(this.buttonNoTime, isDayMode, false);
                    break;
                }
                case 0: {
                    this.setButtonSelected(this.button30, isDayMode, false);
                    this.setButtonSelected(this.button60, isDayMode, false);
                    this.setButtonSelected(this.button90, isDayMode, false);
                    this.setButtonSelected(this.button120, isDayMode, false);
                    this.setButtonSelected(this.buttonCustom, isDayMode, false);
                    this.setButtonSelected(this.buttonNoTime, isDayMode, true);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setButtonSelected(Button button, boolean isNightMode, boolean isSelecting) {
        if (button == null) {
            return;
        }
        button.setSelected(isSelecting);
    }

    /**
     * Called through the player's info listener and returns if the panel does not exist yet. The
     * engine row shows only with more than one engine. Speakers show only for a multi-speaker
     * engine with a non-empty list, and the selected one is the speaker named as saved, or the
     * first when none matches.
     */
    public final void updateTtsInfo(TtsBookPlayer.TtsInfo ttsInfo) {
        if (this.panelView == null) {
            return;
        }
        int ttsCount = TtsFactory.getCount();
        this.ttsRecycler.setVisibility(ttsCount > 1 ? View.VISIBLE : View.GONE);
        if (ttsCount > 1) {
            this.ttsAdapter.setDataArray(TtsFactory.apis);
            if (this.ttsPlayer != null) {
                this.ttsAdapter.setSelectItem(this.ttsPlayer.getTtsApi());
            }
        }
        boolean hasSpeaker = ttsInfo.multiSpeaker && ttsInfo.speakers != null && ttsInfo.speakers.size() > 0;
        this.moreSpeakerView.setVisibility(ttsInfo.supportAddSpeaker ? View.VISIBLE : View.GONE);
        this.speakerRecycler.setVisibility(hasSpeaker ? View.VISIBLE : View.GONE);
        this.speakerDivider.setVisibility(hasSpeaker ? View.VISIBLE : View.GONE);
        if (hasSpeaker) {
            this.speakerAdapter.setDataArray(ttsInfo.speakers);
            String selectSpeakerName = BookPlayerHelper.getSpeakerName(ttsInfo.type, ttsInfo.effective);
            TtsBookPlayer.TtsSpeaker selected = ttsInfo.speakers.get(0);
            for (TtsBookPlayer.TtsSpeaker item : ttsInfo.speakers) {
                if (!item.name.equals(selectSpeakerName)) continue;
                selected = item;
                break;
            }
            this.speakerAdapter.setSelectItem(selected);
        }
        // useOwnSetting shows the speed controls and their divider, useSystemSetting the link to
        // the system TTS settings.
        this.speedLayout.setVisibility(ttsInfo.useOwnSetting ? View.VISIBLE : View.GONE);
        this.speedDivider.setVisibility(ttsInfo.useOwnSetting ? View.VISIBLE : View.GONE);
        this.offlineSettingView.setVisibility(ttsInfo.useSystemSetting ? View.VISIBLE : View.GONE);
    }

    public final void pauseTts() {
        if (this.ttsPlayer != null) {
            this.ttsPlayer.pause();
        }
    }

    /**
     * Re-syncs the timer display with the activity, then acts on the player state: 0 starts
     * listening, with flag enabling the other-music check; 3 resumes; 4 closes the panel; any
     * other state, such as 2, is left alone. Returns at once without a player.
     */
    public void updateTimerDisplay(boolean flag) {
        if (this.isPlayerNull()) {
            return;
        }
        TextViewerActivity textViewerActivity = this.activityRef.get();
        if (textViewerActivity != null && this.panelView != null) {
            TextView textMinute = this.panelView.findViewById(R.id.currentTime);
            TextView textColon = this.panelView.findViewById(R.id.currentTimemh);
            TextView textSecond = this.panelView.findViewById(R.id.currentTime2);
            if (textMinute != null && textColon != null && textSecond != null) {
                // A timer that is not running is started from the stored seconds, e.g. 2700 shows
                // 45:00; with no seconds it is cancelled and the no-timer text shown.
                if (!textViewerActivity.isTimerRunning()) {
                    int timerValue = textViewerActivity.getTimerSeconds();
                    if (timerValue > 0) {
                        textViewerActivity.setCountdownEnabled(true);
                        textViewerActivity.setCountdownPaused(false);
                        textViewerActivity.startTimer(timerValue);
                        textColon.setText(":");
                        int minutes = timerValue / 60;
                        textMinute.setText(minutes < 10 ? "0" + minutes : String.valueOf(minutes));
                        int seconds = timerValue % 60;
                        textSecond.setText(seconds < 10 ? "0" + seconds : String.valueOf(seconds));
                    } else {
                        textViewerActivity.setCountdownEnabled(false);
                        textViewerActivity.setCountdownPaused(false);
                        textViewerActivity.cancelTimer();
                        textMinute.setText("");
                        textSecond.setText("");
                        textColon.setText(R.string.read_time_notime_show);
                    }
                } else if (textViewerActivity.isCountdownEnabled()) {
                    int timerValue = textViewerActivity.getTimerSeconds();
                    if (timerValue > 0) {
                        textViewerActivity.startTimer(timerValue);
                        int minutes = timerValue / 60;
                        textMinute.setText(minutes < 10 ? "0" + minutes : String.valueOf(minutes));
                        int seconds = timerValue % 60;
                        textSecond.setText(seconds < 10 ? "0" + seconds : String.valueOf(seconds));
                        textViewerActivity.setCountdownEnabled(true);
                        textViewerActivity.setCountdownPaused(false);
                    } else {
                        textViewerActivity.setCountdownEnabled(false);
                        textViewerActivity.setCountdownPaused(false);
                        textViewerActivity.cancelTimer();
                        textMinute.setText("00");
                        textSecond.setText("00");
                    }
                }
            }
        }
        switch (this.ttsPlayer.getState()) {
            case 0:
            case 3: {
                if (this.ttsPlayer.getState() == 0) {
                    // Without an initialised service nothing is started and the reading position
                    // stays where it is.
                    if (!this.isPlayerInitialized(this.ttsPlayer)) {
                        return;
                    }
                    // In turn mode 0 the page is first scrolled by getPageOffsetDelta unless it is
                    // already at its top.
                    if (SettingContent.getInstance().turnMode == 0 && !this.textDraw.isAtPageTop()) {
                        this.textDraw.handleScroll((int)this.textDraw.getPageOffsetDelta());
                    }
                    this.startListening(flag, false);
                    this.playListener.onPlayStart(0);
                } else if (this.ttsPlayer != null) {
                    this.toggleTtsPlayback(false);
                    this.notifyListener();
                }
                break;
            }
            case 4: {
                this.closeListenPanel();
            }
        }
    }

    /**
     * Inflates on first use, refreshes engine and speaker info, progress, speed and timer, and
     * then shows the panel. If any step throws, the exception is logged and panelHidden keeps its
     * old value.
     */
    public void showListenPanel() {
        this.inflatePanel();
        ViewModeWorker.setViewMode(this.panelView, SettingContent.getInstance().isDayMode());
        if (this.ttsPlayer != null) {
            this.ttsPlayer.reloadTtsInfo();
        }
        if (this.textDraw != null) {
            float progress = this.textDraw.getProgress();
            this.onProgressUpdate(progress);
        }
        try {
            this.refreshPanelViews(true, false);
            this.applyViewMode(true);
            this.refreshSettings();
            // Only a positive stored timer is written; otherwise the digit views keep what they
            // showed.
            if (this.activityRef.get() != null && this.activityRef.get().getTimerSeconds() > 0) {
                this.showTimerValue(this.activityRef.get().getTimerSeconds());
            }
            this.panelView.setVisibility(View.VISIBLE);
            if (this.textDraw != null) {
                this.textDraw.setListenSettingShow(true);
            }
            this.panelHidden = false;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the current engine and clears its highlight before switching. Clearing
     * listenModeActive means closeListenPanel no longer restores mode 2. The saved speed is read
     * and stored again, and scheduleSaveTimer starts listening 800 ms later if the player is back
     * in state 0.
     */
    public final void applyTtsApi(TtsApi ttsApi) {
        this.listenModeActive = false;
        if (this.ttsPlayer != null) {
            this.ttsPlayer.stop();
            if (this.textDraw != null) {
                this.textDraw.clearPlayHighlight();
                this.textDraw.invalidate();
            }
        }
        int speed = BookPlayerHelper.getTtsSpeed();
        BookPlayerHelper.saveTtsSpeed(speed);
        if (this.ttsPlayer != null) {
            this.ttsPlayer.setTtsApi(ttsApi);
        }
        this.refreshSettings();
        this.scheduleSaveTimer();
    }

    /**
     * A player not in state 0 is reset first; then the new speaker is set and startSpeaking is
     * called.
     */
    public final void switchSpeaker(TtsBookPlayer.TtsSpeaker ttsSpeaker) {
        if (this.ttsPlayer != null) {
            if (this.ttsPlayer.getState() != 0) {
                this.ttsPlayer.reset();
            }
            this.ttsPlayer.setSpeaker(ttsSpeaker);
            this.ttsPlayer.startSpeaking();
        }
    }

    /**
     * A positive count sets the timer and shows mm:ss, with minutes = second / 60, so 2700 gives
     * 45 minutes shown as 45:00. With no timer running, a positive count starts it and resumes a
     * player in state 3, and 0 clears it. With a timer running, 0 clears it and hides the list,
     * and a positive count restarts it only in state 2.
     */
    public final void setListenTimer(int second) {
        if (this.activityRef.get() == null) {
            return;
        }
        if (this.panelView == null) {
            return;
        }
        TextView textMinute = (TextView)this.panelView.findViewById(R.id.currentTime);
        TextView textColon = (TextView)this.panelView.findViewById(R.id.currentTimemh);
        TextView textSecond = (TextView)this.panelView.findViewById(R.id.currentTime2);
        if (!this.activityRef.get().isTimerRunning()) {
            if (second <= 0) {
                if (second != -1) {
                    this.activityRef.get().setTimerSeconds(0);
                    this.activityRef.get().setTimerMinutes(0);
                    textColon.setText(R.string.read_time_notime_show);
                    textMinute.setText("");
                    textSecond.setText("");
                }
            } else {
                this.activityRef.get().setTimerSeconds(second);
                this.activityRef.get().setTimerMinutes(second / 60);
                textColon.setText(":");
                int minutes = second / 60;
                if (minutes < 10) {
                    textMinute.setText("0" + minutes);
                } else {
                    textMinute.setText(String.valueOf(minutes));
                }
                minutes = second % 60;
                if (minutes < 10) {
                    textSecond.setText("0" + minutes);
                } else {
                    textSecond.setText(String.valueOf(minutes));
                }
                if (this.ttsPlayer != null && this.ttsPlayer.getState() == 3) {
                    this.ttsPlayer.resume();
                }
                this.activityRef.get().startTimer(second);
            }
        } else if (second == 0) {
            this.clearTimer();
            this.panelView.findViewById(R.id.ll_time_list).setVisibility(View.GONE);
        } else if (second != -1) {
            this.activityRef.get().setCountdownEnabled(false);
            this.activityRef.get().setCountdownPaused(false);
            if (second <= 0) {
                this.activityRef.get().setTimerSeconds(0);
                this.activityRef.get().setTimerMinutes(0);
                textColon.setText(R.string.read_time_notime_show);
                textMinute.setText("");
                textSecond.setText("");
            } else {
                this.activityRef.get().setTimerSeconds(second);
                this.activityRef.get().setTimerMinutes(second / 60);
                textColon.setText(":");
                int minutes = second / 60;
                if (minutes < 10) {
                    textMinute.setText("0" + minutes);
                } else {
                    textMinute.setText(String.valueOf(minutes));
                }
                minutes = second % 60;
                if (minutes < 10) {
                    textSecond.setText("0" + minutes);
                } else {
                    textSecond.setText(String.valueOf(minutes));
                }
                if (this.ttsPlayer != null && this.ttsPlayer.getState() == 2) {
                    this.activityRef.get().startTimer(second);
                }
            }
        }
        // second is reused as minutes here: 1800 and 3600 become 30 and 60 and select their
        // buttons, while 0 selects the no-timer button and clears the timer. Counts outside that
        // list, such as 20 from 1200, are selected by the applySettingsStyle call at the end from
        // the stored minutes.
        if (SettingContent.getInstance().isDayMode()) {
            second /= 60;
            if (second != -1) {
                if (second != 0) {
                    if (second == 15 || second == 30 || second == 60 || second == 90) {
                        this.setTimerButtons(second, true);
                    }
                } else {
                    this.setTimerButtons(second, true);
                    this.clearTimer();
                }
            } else {
                this.setTimerButtons(second, true);
                this.showCustomTimerDialog();
            }
        } else {
            second /= 60;
            if (second != -1) {
                if (second != 0) {
                    if (second == 15 || second == 30 || second == 60 || second == 90) {
                        this.setTimerButtons(second, false);
                    }
                } else {
                    this.setTimerButtons(second, false);
                    this.clearTimer();
                }
            } else {
                this.setTimerButtons(second, false);
                this.showCustomTimerDialog();
            }
        }
        this.panelView.findViewById(R.id.ll_time_list).setVisibility(View.GONE);
        this.applySettingsStyle(true);
    }

    /**
     * Leaves listen mode entirely. Audio focus is given up, the timer cleared and applied as 0,
     * and every pending message and runnable dropped, including a queued onOtherMusicPlaying. A
     * player is stopped, hidden with hidePanel(true) so updateTimerDisplay is skipped, closed,
     * detached and set to null; without a player, the method returns before playListener is told.
     */
    public void closeListenPanel() {
        this.releaseAudioFocus();
        this.clearTimer();
        if (this.activityRef.get() != null) {
            this.activityRef.get().applyTimer(0);
        }
        this.clearHandlerMessages();
        if (this.listenModeActive) {
            BookPlayerHelper.setPlayerMode(2);
        }
        if (this.ttsPlayer == null) {
            return;
        }
        if (this.ttsPlayer != null) {
            if (this.ttsPlayer.getState() != 0) {
                this.stopTts(true, true);
            }
            this.hidePanel(true);
            this.ttsPlayer.close(false);
            this.ttsPlayer.setTtsListener(null);
            this.ttsPlayer.play(null);
        }
        this.ttsPlayer = null;
        if (this.textDraw != null) {
            this.textDraw.setPlayBookMode(false);
            this.textDraw.setListenSettingHide(false);
        }
        this.playListener.onListenExit();
        this.playListener.onPlayStop();
    }

    /**
     * playListener.onPlayStop and onListenExit are called here even when closeListenPanel returned
     * early for lack of a player; with a player, the listener hears both twice.
     */
    public final void exitListenMode() {
        this.closeListenPanel();
        this.playListener.onPlayStop();
        this.playListener.onListenExit();
    }

    /**
     * The dialog is built once and kept in exitDialog, and showing is skipped while the activity
     * is finishing or destroyed. Confirming runs closeListenPanel and then calls the listener
     * callbacks again.
     */
    public final void showExitDialog() {
        if (this.exitDialog == null) {
            if (this.activityRef.get() != null) {
                TextView message = new TextView(this.activityRef.get());
                message.setTextColor(this.activityRef.get().getResources().getColor(R.color.uniform_new_gray));
                message.setTextSize(14.0f);
                // These padding values are raw pixels, not dp.
                message.setPadding(56, 10, 10, 10);
                message.setGravity(4);
                message.setText(this.activityRef.get().getString(R.string.confirm_exit_listenmode));
                message.setScrollContainer(true);
                final DialogViewUtil dialog = new DialogViewUtil(this.activityRef.get(), R.string.title_listen_dialog, message,
                        R.string.cancel, R.string.common_btn_confirm, null);
                dialog.clickListener = new DialogViewUtil.ClickListenerInterface(){

                    @Override
                    public void onCancel(int which) {
                    }

                    @Override
                    public void onConfirm(int which) {
                        PlayerUiController.this.closeListenPanel();
                        PlayerUiController.this.playListener.onPlayStop();
                        PlayerUiController.this.playListener.onListenExit();
                        dialog.dismiss();
                    }
                };
                this.exitDialog = dialog;
            }
        }
        if (this.exitDialog != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing() && !this.activityRef.get().isDestroyed()) {
            this.exitDialog.show();
        }
    }

    public void setTextDraw(TextDraw textDraw) {
        this.textDraw = textDraw;
    }

    /**
     * Needs the inflated panel: without it even the activity's timer values are left alone.
     * Otherwise the countdown flags, seconds and minutes are zeroed and the timer cancelled before
     * the display shows the no-timer text.
     */
    public void clearTimer() {
        if (this.panelView == null) {
            return;
        }
        if (this.activityRef.get() != null) {
            this.activityRef.get().setCountdownEnabled(false);
            this.activityRef.get().setCountdownPaused(false);
            this.activityRef.get().setTimerSeconds(0);
            this.activityRef.get().setTimerMinutes(0);
            this.activityRef.get().cancelTimer();
            TextView textMinute = (TextView)this.panelView.findViewById(R.id.currentTime);
            TextView textColon = (TextView)this.panelView.findViewById(R.id.currentTimemh);
            TextView textSecond = (TextView)this.panelView.findViewById(R.id.currentTime2);
            if (textMinute != null && textColon != null && textSecond != null) {
                textMinute.setText("");
                textSecond.setText("");
                textColon.setText(R.string.read_time_notime_show);
            }
        }
    }

    public void onSettingsChanged(boolean dayNight) {
    }

    /**
     * Returns true only on the first call after pendingResume was set, after reopening the panel.
     */
    public boolean resumeIfPending() {
        if (this.pendingResume) {
            this.pendingResume = false;
            this.onTtsInited();
            this.showListenPanel();
            return true;
        }
        return false;
    }

    /**
     * flag turns on the other-music check; flag1 forces speaking even when collectPlayText found
     * nothing new. Returns false without a player, when other music blocks the start, or when the
     * page is empty. Returns true for empty content, after starting the player, or after moving to
     * the next page for a retry.
     */
    public boolean startListening(boolean flag, boolean flag1) {
        if (this.isPlayerNull()) {
            return false;
        }
        // The check applies only while the player is not in state 2, 3 or 5. onOtherMusicPlaying is posted 300 ms later on handler, so
        // clearHandlerMessages also drops it.
        if (flag && this.activityRef.get() != null && ((AudioManager)this.activityRef.get().getSystemService(Context.AUDIO_SERVICE)).isMusicActive() && this.ttsPlayer.getState() != 2 && this.ttsPlayer.getState() != 3 && this.ttsPlayer.getState() != 5) {
            if (this.handler != null) {
                this.handler.postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        PlayerUiController.this.playListener.onOtherMusicPlaying();
                    }
                }, 300L);
            }
            return false;
        }
        // Empty content counts as handled: playListener is told and true is returned without
        // touching the player.
        if (this.textDraw != null && this.textDraw.isContentEmpty()) {
            if (this.exitDialog != null) {
                this.playListener.onContentEmpty(!this.exitDialog.isShowing());
            } else {
                this.playListener.onContentEmpty(false);
            }
            return true;
        }
        // Without an engine, the saved one is used, or the factory's first engine when none was
        // saved.
        if (this.ttsPlayer.getTtsApi() == null) {
            TtsApi api = BookPlayerHelper.getTtsApi();
            TtsApi ttsApi = api == null ? (TtsApi)TtsFactory.getApis().get(0) : api;
            this.ttsPlayer.setTtsApi(ttsApi);
        }
        // A new PlayData is created only when the player has none; collectPlayText refills that
        // same object on each call.
        PlayData playData = this.ttsPlayer.getPlayData();
        if (playData == null) {
            playData = new PlayData();
            playData.reset();
            if (this.textDraw != null) {
                this.textDraw.setPlayBookMode(true);
            }
            this.ttsPlayer.play(playData);
        }
        if (this.textDraw != null) {
            boolean r = false;
            try {
                r = this.textDraw.collectPlayText(playData);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // With nothing new collected and flag1 false, an empty page leaves play-book mode and
            // returns false. Otherwise the view moves to the next page and scheduleTick sends a
            // completion in 2000 ms, which calls resumeReading and tries again.
            if (!flag1 && !r) {
                if (this.textDraw.isPageEmpty()) {
                    this.textDraw.setPlayBookMode(false);
                    if (this.textDraw != null) {
                        this.textDraw.postLayoutDelayed();
                    }
                    return false;
                }
                this.textDraw.clearPlayHighlight();
                this.textDraw.prepareNextPage();
                this.updateReadPositionView();
                this.scheduleTick();
            } else {
                this.setTtsPlaying(true);
                this.textDraw.setPlayBookMode(true);
                this.handler.sendEmptyMessageDelayed(4, 1000L);
                this.toggleTtsPlayback(true);
            }
        }
        // EyestrainHelper hears of the start on every true return except the empty-content one,
        // which returned earlier.
        EyestrainHelper.onListenStart();
        EyestrainHelper.listening = true;
        return true;
    }

    /**
     * ttsHandler turns message 0 into ttsCallback.onCompleted, so this schedules a completion 2000
     * ms from now; after release clears ttsHandler, nothing is scheduled.
     */
    public final void scheduleTick() {
        if (this.ttsHandler == null) {
            return;
        }
        this.ttsHandler.sendEmptyMessageDelayed(0, 2000L);
    }

    /**
     * Needs the inflated panel, since topLayout, progressText and panelView are used without
     * checks; isPlaying true hides the panel (8 is View.GONE) and false shows it (0 is
     * View.VISIBLE).
     */
    public final void refreshPanelViews(boolean isDayMode, boolean isPlaying) {
        this.updateProgress();
        this.progressText.setText(String.valueOf(BookPlayerHelper.getTtsSpeed()));
        this.topLayout.setVisibility(View.VISIBLE);
        this.panelView.setVisibility(isPlaying ? 8 : 0);
    }

    /**
     * Maps textDraw's progress fraction to the seek bar in thousandths and to text with one
     * decimal: 0.5374 gives 537 and 53.7%, and 0.004 gives 4 and 0.4%. Exceptions, such as from a
     * null textDraw, are logged.
     */
    public final void updateProgress() {
        try {
            if (this.activityRef.get() == null) {
                return;
            }
            if (this.progressSeekBar != null) {
                this.progressSeekBar.setProgress(Math.round(this.textDraw.getProgress() * 1000.0f));
            }
            if (this.panelView != null) {
                TextView textPercent = (TextView)this.panelView.findViewById(R.id.TextViewPercent);
                if (textPercent != null) {
                    String p = new DecimalFormat("###0.0").format(this.textDraw.getProgress() * 100.0f);
                    textPercent.setText(p + "%");
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPanelShowing() {
        return !this.panelHidden;
    }

    /**
     * Resets the player without touching views, timers or listeners.
     */
    public void stopPlayerSilently() {
        if (this.ttsPlayer != null) {
            this.ttsPlayer.reset();
        }
    }

    /**
     * The info listener reaches the controller only through a weak reference. The controller
     * becomes the init listener and the shared playerChangedListener is attached; the TtsListener
     * is set separately in beginPlayback.
     */
    public final TtsBookPlayer createTtsPlayer() {
        TtsBookPlayer ttsPlayer = new TtsBookPlayer(this.activityRef.get());
        WeakReference<PlayerUiController> controllerRef = new WeakReference<PlayerUiController>(this);
        ttsPlayer.infoUpdateListener = new TtsBookPlayer.TtsInfoUpdateListener(){

            @Override
            public void onUpdate(TtsBookPlayer.TtsInfo ttsInfo) {
                PlayerUiController controller = controllerRef.get();
                if (controller == null) {
                    return;
                }
                controller.updateTtsInfo(ttsInfo);
            }
        };
        ttsPlayer.initFinishListener = this;
        ttsPlayer.setOnPlayerChangedListener(this.playerChangedListener);
        return ttsPlayer;
    }

    /**
     * Creates the player on first use and attaches the forwarding ttsCallback. Audio focus is
     * requested on every call, even when startListening then returns false.
     */
    public boolean beginPlayback(boolean flag, boolean flag1) {
        if (this.ttsPlayer == null) {
            this.ttsPlayer = this.createTtsPlayer();
            this.ttsPlayer.setTtsListener(this.ttsCallback);
        }
        this.requestAudioFocus();
        return this.startListening(flag, flag1);
    }

    /**
     * Message 1 is removed only for a player whose isSupported reports false, message 0 always,
     * and any existing player is paused.
     */
    public void cancelPendingMessages() {
        if (this.handler != null) {
            if (this.ttsPlayer != null && !this.ttsPlayer.isSupported()) {
                this.handler.removeMessages(1);
            }
            this.handler.removeMessages(0);
        }
        if (this.ttsPlayer != null) {
            this.pauseTts();
        }
    }

    public void onNightModeChanged() {
        if (this.activityRef.get() == null) {
            return;
        }
        this.refreshNightMode();
    }

    public final void clearHandlerMessages() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    public boolean isStopOnExit() {
        return false;
    }

    public boolean isWaitingOverride() {
        return false;
    }

    public boolean getCanHide() {
        return this.canHide;
    }

    /**
     * Undoes dimScreen: re-adds FLAG_FORCE_NOT_FULLSCREEN, hides the black layer and lets
     * BrightnessRegulator restore brightness. Returns true whenever the screen was dimmed, even
     * with the activity gone.
     */
    public boolean restoreBrightness() {
        if (this.screenDimmed) {
            this.screenDimmed = false;
            if (this.activityRef.get() != null) {
                this.activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                if (this.panelView != null) {
                    this.panelView.findViewById(R.id.layout_black).setVisibility(View.GONE);
                }
                BrightnessRegulator.resumeBrightness(this.activityRef.get());
            }
            return true;
        }
        return false;
    }

    public boolean isScreenDimmed() {
        return this.screenDimmed;
    }

    /**
     * While the activity waits it stops playback without leaving play-book mode; otherwise it
     * pauses any player not in state 0. It never resumes.
     */
    public void togglePlayPause() {
        if (this.activityRef.get() != null && this.activityRef.get().isWaiting()) {
            this.stopTts(false, true);
        } else if (this.ttsPlayer != null && this.ttsPlayer.getState() != 0) {
            this.pauseTts();
        }
    }

    /**
     * Tears down in order: the player is closed with releaseTextDraw, detached and dropped, both
     * handlers lose their pending work, and the time accumulator is released. textDraw is cleared
     * last, so later calls take their null paths.
     */
    public void release(boolean releaseTextDraw) {
        if (this.ttsPlayer != null) {
            this.ttsPlayer.close(releaseTextDraw);
            this.ttsPlayer.setTtsListener(null);
            this.ttsPlayer.setOnPlayerChangedListener(null);
            this.ttsPlayer.play(null);
            this.ttsPlayer = null;
        }
        if (this.ttsHandler != null) {
            this.ttsHandler.removeCallbacksAndMessages(null);
            this.ttsHandler = null;
        }
        this.releaseHandler();
        if (this.completionListener != null) {
            this.completionListener = null;
        }
        if (this.timeAccumulator != null) {
            this.timeAccumulator.release();
            this.timeAccumulator = null;
        }
        this.textDraw = null;
    }

    /**
     * A visible panel consumes any key. KEYCODE_BACK acts only while
     * getPlayerState is not 4. It then hides a panel still on screen, or else exits listen mode.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (!this.panelHidden) {
            this.hidePanel(false);
            return true;
        }
        if (this.getPlayerState() != 4 && keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.panelView != null && this.panelView.getVisibility() == View.VISIBLE) {
                this.hidePanel(false);
                return true;
            }
            this.exitListenMode();
            return true;
        }
        return false;
    }

    /**
     * The panel is always shown again, and the player is resumed only if it was playing when
     * settings opened.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_TTS_SETTINGS: {
                this.showListenPanel();
                if (!this.returnFromTtsSettings) break;
                // Without a player the resume throws and is logged.
                try {
                    this.ttsPlayer.resume();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void cancelStop() {
    }

    public final void showListenLockPanel() {
    }

    /**
     * Redraws the page and, when it still needs a turn and is not empty, moves on again through
     * updateReadPositionView, which posts the next refreshPageText; the chain ends once no turn is
     * needed.
     */
    public final void refreshPageText() {
        if (this.textDraw == null) {
            return;
        }
        if (this.textDraw != null) {
            this.textDraw.invalidate();
        }
        if (this.textDraw.needsPageTurn() && !this.textDraw.isPageEmpty()) {
            this.updateReadPositionView();
        }
    }

    /**
     * After 800 ms updateTimerDisplay(false) re-syncs the timer and acts on the player state, e.g.
     * starting listening again after a seek or speed change left the player in state 0. The
     * runnable holds the controller weakly and swallows any exception.
     */
    public final void scheduleSaveTimer() {
        if (this.handler == null) {
            return;
        }
        final WeakReference<PlayerUiController> controllerRef = new WeakReference<PlayerUiController>(this);
        this.handler.postDelayed(new Runnable(){

            @Override
            public void run() {
                PlayerUiController controller = controllerRef.get();
                if (controller == null) {
                    return;
                }
                try {
                    controller.updateTimerDisplay(false);
                }
                catch (Exception exception) {
                    // empty catch block
                }
            }
        }, 800L);
    }

    public void attachTextDraw(TextDraw textDraw) {
        this.textDraw = textDraw;
    }

    /**
     * Shared by onFinished and onStyleChanged; refreshNightMode returns at once until the panel
     * exists.
     */
    public void onTtsInited() {
        this.refreshNightMode();
    }

    @Override
    public void onFinished() {
        this.onTtsInited();
    }

    @Override
    public void onReady() {
        // Readiness is passed on to playListener as a play-state change.
        this.notifyListener();
    }

}
