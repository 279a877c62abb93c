/*
 * Sends the user to the book store through NavigationHelper, passing -1 as its second argument,
 * for the "tobookstore" action, always returning 0.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.common.NavigationHelper;

/**
 * 跳转到书库
 */
public class ToBookStoreNdAction extends BaseNdAction {

    @Override
    protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
        NavigationHelper.toBookStore(getActivity(), -1);
        return 0;
    }

    @Override
    protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
        // The same navigation runs without a WebView.
        return execute(null, actionEntity, actionHandler);
    }

    @Override
    public String getActionName() {
        return "tobookstore";
    }
}
