package com.tormelin.mainutil.tutil;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.tormelin.ApplicationInit;
import com.tormelin.storage.KVFactory;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Device, session and click helpers of the main module.
 */
public class Utils {
    private static final String KEY_PRIVACY_RESULT = "privacy_dialog_result";
    private static final String KEY_DEVICE_ID = "device_uuid";
    private static final SparseArray<Long> lastClicks = new SparseArray<>();

    /** 0 none, 1 agreed, 2 refused: the privacy dialog's result still to be applied. */
    public static int getPrivacyDialogResult() {
        return KVFactory.getDefault().getInt(KEY_PRIVACY_RESULT, 0);
    }

    public static void setPrivacyDialogResult(int result) {
        KVFactory.getDefault().putInt(KEY_PRIVACY_RESULT, result);
    }

    /**
     * True when no click with this key was allowed within the last interval milliseconds; an
     * allowed click starts a new interval.
     */
    public static synchronized boolean isClickAllowed(int key, long interval) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(key);
        if (last != null && now - last < interval) {
            return false;
        }
        lastClicks.put(key, now);
        return true;
    }

    /** Width and height of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** A stable id of this install: the android id, else a random id kept in storage. */
    public static String getDeviceId(Context context) {
        String id = getAndroidIdValue();
        if (id == null || id.isEmpty()) {
            id = KVFactory.getDefault().getString(KEY_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                KVFactory.getDefault().putString(KEY_DEVICE_ID, id);
            }
        }
        return id;
    }

    public static String getAndroidIdValue() {
        Context context = ApplicationInit.appContext;
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The device id hashed, sent with requests that must not carry the raw id. */
    public static String getDeviceKey() {
        return md5(ApplicationInit.deviceId);
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + "," + Build.MODEL + "," + Build.VERSION.RELEASE + "," + Build.VERSION.SDK_INT;
    }

    /** Identifies this build of the app: package, version and build type. */
    public static String getBuildKey() {
        return md5(ApplicationInit.packageName + ":" + ApplicationInit.versionCodeString + ":" + app.buildconfig.BuildConfig.BUILD_TYPE);
    }

    /** A session id from the device id and the current session seed. */
    public static String buildSessionId(Context context) {
        String seed = ApplicationInit.sessionSeed == null ? "" : ApplicationInit.sessionSeed;
        return md5(getDeviceId(context) + ":" + seed);
    }

    /** Refreshes the saved user's account (coins, VIP) from the server, when there is one. */
    public static void initUserData(Context context) {
        if (com.tormelin.zone.sessionmanage.SessionManage.sessionInfo != null) {
            com.tormelin.zone.sessionmanage.action.AutoLoginHandle.INSTANCE.autoLogin(null, true, false, null);
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text);
        }
    }

    /** Local broadcast that books' chapter updates changed (extra "updated"). */
    public static final String ACTION_BOOK_UPDATED = "com.tormelin.action.BOOK_UPDATED";

    public static void notifyBookUpdated(boolean updated, Context context) {
        android.content.Intent intent = new android.content.Intent(ACTION_BOOK_UPDATED).putExtra("updated", updated);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** The "name" parameter of a book's link (a web address or an nd action), null when it has none. */
    public static String getBookNameFromUrl(String url) {
        com.tormelin.zone.ndaction.ActionEntity action = com.tormelin.zone.ndaction.ActionEntity.parse(url, null);
        if (action != null) {
            return action.getParam("name");
        }
        try {
            return android.net.Uri.parse(url).getQueryParameter("name");
        } catch (Exception e) {
            return null;
        }
    }

    /** The time text in the format as ms since 1970, 0 when it does not parse. */
    public static long parseTime(String text, String format) {
        try {
            return new java.text.SimpleDateFormat(format, java.util.Locale.US).parse(text).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The parameters of an nd action link; empty when it is none. */
    public static java.util.Map<String, String> parseActParams(String act) {
        com.tormelin.zone.ndaction.ActionEntity entity = com.tormelin.zone.ndaction.ActionEntity.parse(act, null);
        return entity == null ? new java.util.HashMap<String, String>() : entity.getParams();
    }

    // ---- read-online action (ReadOnlineNdAction)

    private static volatile boolean onlineReading;

    /** False, with the message toasted, when less than kb kilobytes are free for the app's files. */
    public static boolean checkAvailableSpace(long kb, int messageRes) {
        if (com.tormelin.ApplicationInit.appContext.getFilesDir().getUsableSpace() >= kb * 1024L) {
            return true;
        }
        com.tormelin.common.ToastUtil.showToast(messageRes);
        return false;
    }

    /** The book's name from a chapter path ".../download/[vip/]<book>/<chapter>.txt": the folder name. */
    public static String getBookNameFromPath(String path) {
        java.io.File dir = path == null ? null : new java.io.File(path).getParentFile();
        return dir == null ? null : dir.getName();
    }

    /** Whether the reader was last opened on an online book. */
    public static void setOnlineReading(boolean reading) {
        onlineReading = reading;
    }

    /** The "source" parameter of a link, or null. */
    public static String parseSource(String url) {
        com.tormelin.zone.ndaction.ActionEntity entity = com.tormelin.zone.ndaction.ActionEntity.parse(url, null);
        return entity == null ? null : entity.getParam("source");
    }

    /**
     * A time the server sent as ms since 1970, as a date ("yyyy-MM-dd"), with the hour and minute
     * unless dateOnly; text that is no number is already worded and is returned as it is.
     */
    public static String formatTime(String time, boolean dateOnly) {
        long ms;
        try {
            ms = Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return time;
        }
        return new java.text.SimpleDateFormat(dateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
                .format(new java.util.Date(ms));
    }
}
