package com.tormelin.bookplayer;

/**
 * TtsBookPlayer calls onFinished before any auto-play starts, and onReady after it.
 */
public interface ITTSInitedFinish {
    // init inner player finish
    void onFinished();

    // callback by inner player
    void onReady();
}
