package com.tormelin.share;

import com.tormelin.analytics.Analytics_3007;

import java.util.Map;

/** Reports a share to the server (3007) with the caller's extra parameters (e.g. BookId). */
public class DefaultShareCallBackAdapter implements ShareDownUpActivity.ShareCallBack {
    private final Map<String, Object> expand;

    public DefaultShareCallBackAdapter(Map<String, Object> expand) {
        this.expand = expand;
    }

    @Override
    public void onShare(int shareTo, ShareData data) {
        Analytics_3007.sendShareReport(shareTo, expand, null);
    }
}
