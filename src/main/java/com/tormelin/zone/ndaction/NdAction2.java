/*
 * Base for actions that implement only execute. executeWithoutView is final and forwards a null
 * WebView, so every subclass's execute must accept a null view.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

public abstract class NdAction2 extends BaseNdAction {

    @Override
    protected abstract int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler);

    @Override
    protected final int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
        return execute(null, actionEntity, actionHandler);
    }

}
