/*
 * Answers the "shareinvitation" action by returning -1 from execute, with no other work in this
 * class.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

/**
 * 分享邀请码
 */
public class ShareInvitationNdAction extends NdAction2 {
    @Override
    protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
        return -1;
    }

    @Override
    public String getActionName() {
        return "shareinvitation";
    }

}
