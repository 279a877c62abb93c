package com.tormelin.frameutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tormelin.ApplicationInit;
import com.tormelin.zone.CDWebViewActivity;
import com.tormelin.zone.ndaction.ActionHandler;

/**
 * Frame helpers for opening links and running deferred work.
 */
public class FrameUtil {

    /** Opens a resolved link: web links in the app's web screen, others by the system. */
    public interface UrlOpener {
        void openUrl(Activity activity, String url, ActionHandler handler);
    }

    private static final UrlOpener urlOpener = new UrlOpener() {
        @Override
        public void openUrl(Activity activity, String url, ActionHandler handler) {
            if (activity == null || url == null || url.isEmpty()) {
                return;
            }
            if (url.startsWith("http://") || url.startsWith("https://")) {
                CDWebViewActivity.start(activity, url);
            } else {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public static UrlOpener getUrlOpener() {
        return urlOpener;
    }

    /** Runs r on the main thread after the current work. */
    public static void postTask(Runnable r) {
        ApplicationInit.mainHandler.post(r);
    }
}
