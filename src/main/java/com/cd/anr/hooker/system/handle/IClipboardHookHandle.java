/*
 * One TimeLimitedHandler serves all four reads, so they share its map of last answers, keyed by
 * method name and arguments; isLimited is not overridden, so the time limit applies to each of
 * them on the main thread.
 */
package com.cd.anr.hooker.system.handle;

import android.content.Context;

import com.cd.anr.hooker.system.BaseHookHandle;

/** The clipboard reads the app makes on the main thread, limited in time. */
public class IClipboardHookHandle extends BaseHookHandle {
    public IClipboardHookHandle(Context hostContext) {
        super(hostContext);
    }

    @Override
    public void init() {
        TimeLimitedHandler handler = new TimeLimitedHandler(mHostContext);
        sHookedMethodHandlers.put("getPrimaryClip", handler);
        sHookedMethodHandlers.put("getPrimaryClipDescription", handler);
        sHookedMethodHandlers.put("hasPrimaryClip", handler);
        sHookedMethodHandlers.put("hasClipboardText", handler);
    }
}
