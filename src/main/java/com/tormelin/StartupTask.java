package com.tormelin;

import android.content.Context;

import com.cd.anr.hooker.AnrHooker;
import com.cd.anr.hooker.ConsumeInputEvents;

/**
 * The last start-up step of the main process: the ANR hooker. Each part runs once and installs
 * itself only off an emulator and when its config value wayHookInput (or its debug value) is above
 * 0; the hooker's onCreate timer then runs until ApplicationInit.onCreate ends.
 */
public class StartupTask {
    public static void run(Context context) {
        AnrHooker.INSTANCE.start();
        ConsumeInputEvents.INSTANCE.start();
    }
}
