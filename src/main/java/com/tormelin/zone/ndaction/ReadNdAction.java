/*
 * Registers the "read" action name with an execute that does nothing and always returns 0.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

/**
 * 阅读
 */
public class ReadNdAction extends BaseNdAction {

    @Override
    public String getActionName() {
        return "read";
    }

    @Override
    protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
        return 0;
    }

}
