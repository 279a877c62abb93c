package com.tormelin.bookplayer;

/** The reader's side of listen mode. */
public interface PlayListener {
    /** Moves reading to fraction (0..1) of the book. */
    void seekTo(float fraction);

    void onPlayStart(int from);

    void onPlayStop();

    void onListenExit();

    void onContentEmpty(boolean showTip);

    void onPlayStateChanged();

    void onOtherMusicPlaying();
}
