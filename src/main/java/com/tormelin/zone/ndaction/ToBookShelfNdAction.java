/*
 * Sends the user to the bookshelf through NavigationHelper for the "tobookshelf" action, ignoring
 * the entity and view and always returning 0.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.common.NavigationHelper;

/**
 * 跳转到书架
 */
public class ToBookShelfNdAction extends BaseNdAction {

    @Override
    protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
        NavigationHelper.toBookShelf(getActivity());
        return 0;
    }

    @Override
    protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
        // The same navigation runs without a WebView.
        return execute(null, actionEntity, actionHandler);
    }

    @Override
    public String getActionName() {
        return "tobookshelf";
    }
}
