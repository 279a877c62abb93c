/*
 * Builds the engine list once, on first use: a default-engine entry with type 0, then one entry
 * per service answering the TTS engine intent, each typed by its position in the list. getApi
 * finds an engine by that type.
 */
package com.tormelin.tts;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;

import com.tormelin.ApplicationInit;

import java.util.ArrayList;
import java.util.List;

/** The engines to choose from: the system's default engine, then each installed engine. */
public class TtsFactory {
    public static final List<TtsApi> apis = new ArrayList<>();

    public static synchronized List<TtsApi> getApis() {
        // Filled only while empty and under the class lock, so later calls share the same engine
        // objects.
        if (apis.isEmpty()) {
            apis.add(new SystemTtsApi(null, 0));
            List<ResolveInfo> engines = ApplicationInit.appContext.getPackageManager()
                    .queryIntentServices(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), 0);
            for (ResolveInfo info : engines) {
                if (info.serviceInfo != null) {
                    // size() before the add is the index this entry takes.
                    apis.add(new SystemTtsApi(info.serviceInfo.packageName, apis.size()));
                }
            }
        }
        return apis;
    }

    public static int getCount() {
        return getApis().size();
    }

    /** The engine of that type, or null. */
    public static TtsApi getApi(int type) {
        for (TtsApi api : getApis()) {
            if (api.getType() == type) {
                return api;
            }
        }
        return null;
    }
}
