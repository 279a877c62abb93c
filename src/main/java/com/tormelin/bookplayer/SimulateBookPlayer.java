package com.tormelin.bookplayer;

import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.tts.TtsListener;

/** A player that reads PlayData: holds the data being read and the listener it reports to. */
public class SimulateBookPlayer extends BookPlayer {
    public PlayData playData;
    public TtsListener ttsCallback;
    public int playerCode;

    public SimulateBookPlayer(BaseActivity activity, int playerCode) {
        super(activity);
        this.playerCode = playerCode;
    }

    @Override
    public void play(PlayData playData) {
        this.playData = playData;
    }

    @Override
    public PlayData getPlayData() {
        return playData;
    }

    @Override
    public void setTtsListener(TtsListener listener) {
        this.ttsCallback = listener;
    }

    /** Told of player changes: an option (BookPlayer.Opt) or a style change. */
    public interface OnPlayerChangedListener {
        void onStateChanged(int state);

        void onStyleChanged();
    }
}
