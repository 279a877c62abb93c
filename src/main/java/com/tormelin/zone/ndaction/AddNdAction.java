/*
 * Handles the "add" action by delegating to a new DynamicNdAction that runs with the same entity
 * and a null handler. The delegate's result is returned unchanged, with or without a WebView.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

/**
 * 添加动作
 */
public class AddNdAction extends BaseNdAction {

    @Override
    public String getActionName() {
        return "add";
    }

    @Override
    protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
        BaseNdAction nextAction = new DynamicNdAction();
        // setActivity must come before run because DynamicNdAction uses getActivity() for its
        // dialog and its chained actions.
        nextAction.setActivity(getActivity());
        return nextAction.run(webView, actionEntity, null);
    }

    @Override
    protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
        BaseNdAction nextAction = new DynamicNdAction();
        nextAction.setActivity(getActivity());
        return nextAction.run(null, actionEntity, null);
    }

}
