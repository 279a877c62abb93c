/*
 * Switches the app language in one pass. A request for the offered languages (1301) is matched
 * against langId. On a match the locale is saved, and ResourceUtils reloads its resources from the
 * app context with that language attached. Every path calls onStart, then onResult once, then
 * onFinish.
 */
package com.tormelin.resources;

import android.content.Context;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.LanguageUtils;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.netprotocol.ProtocolData;

/**
 * Switches the app's language: looks up the language's locale among the offered ones (1301),
 * saves it for the screens to come (LanguageUtils) and rereads the app's resources in it.
 */
public class LanguageSwitcher {

    public interface Callback {
        void onStart();

        /** success: switched; isTheSameLanguage: it already was the language (nothing done). */
        void onResult(boolean success, boolean isTheSameLanguage);

        void onFinish();
    }

    /** Calls back on the main thread. */
    public static void switchLanguage(final Context context, final Callback callback, final int langId) {
        callback.onStart();
        // When the language is already the current one, it is reported without a request, with
        // success false.
        if (langId == ApplicationInit.languageId) {
            callback.onResult(false, true);
            callback.onFinish();
            return;
        }
        HttpHelper.Builder<ProtocolData.Response_1301> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.Response_1301.class;
        builder.requestCode = 1301;
        builder.useCache = true;
        builder.silent = true;
        builder.callback = new HttpCallback<ProtocolData.Response_1301>(0) {
            @Override
            public void onPulled(ProtocolData.Response_1301 data) {
                String locale = null;
                // Only resultState 10000 counts, and any other state reports failure. The loop has
                // no break, so if two entries carry this langId, the later one's code wins.
                if (data.resultState == 10000 && data.langInfoList != null) {
                    for (ProtocolData.LangInfo info : data.langInfoList) {
                        if (info.langId == langId) {
                            locale = info.langCode;
                        }
                    }
                }
                // An entry whose langCode is null or empty counts as not found.
                boolean found = !TextUtils.isEmpty(locale);
                if (found) {
                    LanguageUtils.setLanguage(context, locale);
                    ResourceUtils.loadResources(LanguageUtils.attachLanguage(ApplicationInit.appContext));
                }
                callback.onResult(found, false);
                callback.onFinish();
            }

            @Override
            public void onError(int code, Throwable error) {
                // On a network or parse failure the result is neither switched nor the same
                // language.
                callback.onResult(false, false);
                callback.onFinish();
            }
        };
        builder.request();
    }
}
