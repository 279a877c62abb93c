package com.tormelin.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Where screens hand activity results that may belong to a share or third-party sign-in SDK.
 * No such SDK is part of this build, so no result is theirs: nothing is consumed.
 */
public class ShareHelper {
    private ShareHelper() {
    }

    public static ShareHelper of(Activity activity) {
        return new ShareHelper();
    }

    /** True when the result was an SDK's and is handled; always false here. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** True when some app takes shared text. */
    public static boolean canShare(android.content.Context context) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        return send.resolveActivity(context.getPackageManager()) != null;
    }
}
