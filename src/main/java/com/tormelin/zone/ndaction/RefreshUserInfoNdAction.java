/*
 * Handles the "refreshuserinfo" web action: execute passes straight to refreshUserInfo, which
 * calls UserInfoHelper.refresh and returns 0 whatever the request carries.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.mainutil.UserInfoHelper;

public class RefreshUserInfoNdAction extends BaseNdAction {

    @Override
    protected int execute(WebView webView, ActionEntity requestEntity, ActionHandler handler) {
        return refreshUserInfo(requestEntity, handler);
    }

    @Override
    public String getActionName() {
        return "refreshuserinfo";
    }

    @Override
    protected int refreshUserInfo(ActionEntity requestEntity, ActionHandler handler) {
        UserInfoHelper.refresh();
        return 0;
    }
}
