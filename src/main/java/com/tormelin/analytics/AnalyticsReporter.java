/*
 * Records the install facts in a bundle that is kept in a static field and also sent at once as an
 * AppInfo event. logError later reads only the version code from that kept bundle, so init must
 * run first for errors to carry a version.
 */
package com.tormelin.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Reports the app's install facts once at start-up, and errors afterwards.
 */
public class AnalyticsReporter {
    private static Bundle appInfo;

    public static void init(Context context, String appKey, String appId, String merchantId, String appType,
                            String platform, String channel, String deviceId, int versionCode, String deviceKey,
                            String deviceInfo, long userId, String account, String nickname, String extra,
                            String buildKey) {
        Bundle info = new Bundle();
        info.putString("appKey", appKey);
        info.putString("appId", appId);
        info.putString("merchantId", merchantId);
        info.putString("appType", appType);
        info.putString("platform", platform);
        info.putString("channel", channel);
        info.putString("deviceId", deviceId);
        info.putInt("versionCode", versionCode);
        info.putString("deviceKey", deviceKey);
        info.putString("deviceInfo", deviceInfo);
        info.putLong("userId", userId);
        info.putString("account", account);
        info.putString("nickname", nickname);
        info.putString("extra", extra);
        info.putString("buildKey", buildKey);
        // The bundle is stored before it is sent, so logError sees the facts of the latest init. A
        // second init replaces them.
        appInfo = info;
        AnalyticsManager.getInstance().onEvent(context, "AppInfo", info);
    }

    public static void logError(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        // Before init, appInfo is null, and the version key is left out rather than sent as zero.
        if (appInfo != null) {
            bundle.putInt("versionCode", appInfo.getInt("versionCode"));
        }
        // A null context makes AnalyticsManager send through the application it already holds from
        // an earlier init.
        AnalyticsManager.getInstance().onEvent(null, "AppError", bundle);
    }
}
