/*
 * Uses the same chips as TtsShowAdapter, but its items are TtsBookPlayer.TtsSpeaker and each chip
 * shows the speaker's name.
 */
package com.tormelin.bookplayer;

import android.content.Context;

/** The speaker choices of the listen panel. */
public class TtsSpeakerAdapter extends TtsShowAdapter {
    public TtsSpeakerAdapter(Context context, int style) {
        super(context, style);
    }

    @Override
    protected String getName(Object item) {
        return ((TtsBookPlayer.TtsSpeaker) item).name;
    }
}
