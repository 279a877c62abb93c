/*
 * Keeps the last share content in static fields. show builds a plain-text ACTION_SEND from those
 * fields and opens the system chooser, so setShareContent must run first. Otherwise show uses the
 * previous content, or nulls before any content is set. Both methods lock on the class.
 */
package com.tormelin.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * The share panel: the content set last (image, text, title, link) is offered to the apps that
 * take shared text (the system's chooser); the callback hears of the share.
 */
public class ShareDownUpActivity {
    public interface ShareCallBack {
        void onShare(int shareTo, ShareData data);
    }

    private static String image;
    private static String text;
    private static String title;
    private static String link;
    private static int shareType;
    private static ShareData shareData;

    public static synchronized void setShareContent(String image, String text, String title, String link, int shareType, ShareData data) {
        ShareDownUpActivity.image = image;
        ShareDownUpActivity.text = text;
        ShareDownUpActivity.title = title;
        ShareDownUpActivity.link = link;
        ShareDownUpActivity.shareType = shareType;
        ShareDownUpActivity.shareData = data;
    }

    public static synchronized void show(Activity activity, ShareCallBack callBack) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        // With a link L the text sent is text + " " + L. A null or empty link sends the text
        // alone.
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(link) ? text : text + " " + link);
        activity.startActivity(Intent.createChooser(send, title));
        // The callback runs as soon as the chooser is started, whether or not the user goes on to
        // pick an app.
        if (callBack != null) {
            callBack.onShare(shareType, shareData);
        }
    }
}
