/*
 * Handles the "reload" action by reloading the WebView. When a handler exists and the view's tag
 * equals RELOAD_EXPAND_TAG, it sends message 3101 to the handler instead of reloading.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.R;

/**
 * 重新加载页面
 */
public class ReloadNdAction extends BaseNdAction {
    /**
     * Key under which the WebView's tag is read; a resource id serves as the key because
     * View.getTag(int) expects one.
     */
    public static int TAG_KEY = R.string.app_name;
    public static String RELOAD_EXPAND_TAG = "reload_expand";

    @Override
    public int execute(WebView webView, ActionEntity actionEntity,
                          ActionHandler actionHandler) {
        if (actionHandler != null) {
            Object webViewTag = webView.getTag(TAG_KEY);
            //判断需要重载的页面是否为拓展页
            if (null != webViewTag && RELOAD_EXPAND_TAG.equals(webViewTag)) {
                actionHandler.sendEmptyMessage(3101);
            } else {
                webView.reload();
            }
        } else {
            webView.reload();
        }
        return 0;
    }

    @Override
    public String getActionName() {
        return "reload";
    }

}
