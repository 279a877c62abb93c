/*
 * Base player whose playback, speech and media hooks are mostly no-ops or fixed values that
 * subclasses override. It keeps shared fields: the state as one of the STATE_ constants, a
 * synchronized prepared flag, a speed value and an auto-play flag. The activity is held only
 * through a WeakReference, and each activity-level helper re-reads it and does nothing, or returns
 * false, once it has been collected. Codes passed to notifyPlayerChanged go to the listener set by
 * setOnPlayerChangedListener. Opt packs option codes into a high and a low byte.
 */
package com.tormelin.bookplayer;

import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;

import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.tts.TtsListener;

import java.lang.ref.WeakReference;

public class BookPlayer {
    /**
     * Values stored in state; STATE_IDLE is both the initial value and the value reset restores.
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_ERROR = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_IDLE = 4;
    public static final int STATE_LOADING = 5;

    public WeakReference<BaseActivity> activityRef;
    public int state = STATE_IDLE;
    public boolean isStarted = false;
    public boolean nextEnabled = true; // 初始化完成后是否自动播放
    /**
     * The only field read and written through synchronized accessors.
     */
    public boolean prepared = false;
    public int speed = 0;

    public SimulateBookPlayer.OnPlayerChangedListener playerChangedListener;

    public BookPlayer(BaseActivity activity) {
        activityRef = new WeakReference<BaseActivity>(activity);
    }

    public final void runOnUi(Runnable runnable) {
        // When the activity has been collected, the runnable is dropped without running.
        if (activityRef.get() != null) {
            activityRef.get().runOnUiThread(runnable);
        }
    }

    public void onCreate() { }

    public void onPrepare() { }

    public void onStop() { }

    public void onProgress(int percent) { }

    public void release() {
    }

    public void close(boolean releaseClient) { }

    public void onComplete() { }


    public void reset() {
        state = STATE_IDLE;
    }

    public boolean isSupported() {
        // By default a player reports unsupported, while isServiceInstalled and canPlay both
        // report true.
        return false;
    }

    public boolean isServiceInstalled() {
        return true;
    }

    public void play(PlayData playData) { }

    public void setTitle(String title) { }

    public void playText(String text) { }

    public void setNextEnabled(boolean nextEnabled) {
        this.nextEnabled = nextEnabled;
    }

    synchronized public boolean isPrepared() {
        return prepared;
    }

    synchronized public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public BaseActivity getActivity() {
        return activityRef.get();
    }

    // activity level method
    public final void unbindSafely(ServiceConnection connection) {
        if (activityRef.get() != null) {
            activityRef.get().unbindService(connection);
        }
    }

    public final boolean bindSafely(Intent service, ServiceConnection conn, int flags) {
        // Returns false without binding when the activity is gone.
        if (activityRef.get() != null) {
            return activityRef.get().bindService(service, conn, flags);
        }

        return false;
    }

    public final void startActivitySafely(Intent intent) {
        if (activityRef.get() != null) {
            activityRef.get().startActivity(intent);
        }
    }

    public final void dismissWaiting() {
        // Hides the waiting dialog only if the activity is alive and reports that it is waiting.
        if (activityRef.get() != null && activityRef.get().isWaiting()) {
            activityRef.get().hideWaiting();
        }
    }

    public final void showWaiting2(boolean canCancel, int cancelCmd) {
        if (activityRef.get() != null) {
            // Only cancelCmd is forwarded to the activity.
            activityRef.get().showWaiting(cancelCmd);
        }
    }

    // activity level method end

    public void startSpeaking(){}

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getSpeed() {
        return speed;
    }

    public int getPitch() {
        return 0;
    }

    public void setPitch(int pitch) { }

    public int getVolume() {
        return 0;
    }

    public void setVolume(int volume) { }

    public boolean canPlay() {
        return true;
    }

    public void resume() { }

    public void pause() { }

    public void stop() { }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) { }

    public void onBufferChanged(int percent) { }

    public void setTtsListener(TtsListener listener) { }

    public void setState(int status) {
        this.state = status;
    }

    public int getState() {
        return state;
    }

    /**
     * Same field as getState.
     */
    public int getStatus() {
        return state;
    }

    public int getDuration() {
        return 0;
    }

    public int getPosition() {
        return 0;
    }

    public PlayData getPlayData() {
        return null;
    }

    public void setOnPlayerChangedListener(SimulateBookPlayer.OnPlayerChangedListener l) {
        this.playerChangedListener = l;
    }

    public void notifyPlayerChanged(int errorCode) {
        // The code is passed as is; TtsBookPlayer sends Opt.OPT_ALT_THIRD on init or speak
        // failure.
        if (this.playerChangedListener != null) {
            this.playerChangedListener.onStateChanged(errorCode);
        }
    }

    public int getCurrentIndex() {
        return 0;
    }

    public static class Opt {
        public static final int OPT_NONE = 0;

        public static final int LOW_BYTE_MASK = 0xFF; // low 8
        public static final int HIGH_BYTE_MASK = 0xFF00; // high 8
        public static final int HIGH_BYTE_SHIFT = 8; // offset of high
        /**
         * Equals 1 << HIGH_BYTE_SHIFT, one step of the high byte.
         */
        public static final int HIGH_BYTE_UNIT = 0x100;

        public static final int OPT_FIRST = 0x1;
        public static final int OPT_SECOND = 0x2;
        public static final int OPT_THIRD = 0x2;

        /**
         * 0x0200 | 0x2 = 0x0202: high byte 2, low byte 2.
         */
        public static final int OPT_ALT_FIRST = 0x0200 | OPT_SECOND;
        /**
         * 0x0302: high byte 3, low byte 2.
         */
        public static final int OPT_ALT_SECOND = 0x0300 | OPT_SECOND;
        /**
         * OPT_THIRD is 0x2, so this is 0x0402: high byte 4, low byte 2.
         */
        public static final int OPT_ALT_THIRD = 0x0400 | OPT_THIRD;

        public static int getHighByte(int opt) {
            // Masks, then shifts; for example 0x0402 & 0xFF00 = 0x0400, and >> 8 gives 4.
            return (opt & HIGH_BYTE_MASK) >> HIGH_BYTE_SHIFT;
        }

        public static int getLowByte(int opt) {
            // For example 0x0402 & 0xFF gives 2.
            return (opt & LOW_BYTE_MASK);
        }
    }
}
