package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

/**
 * One named action; ActionDispatcher gives it the activity and runs it. Result 0 is done, -1
 * refused.
 */
public abstract class BaseNdAction {
    private Activity activity;

    public abstract String getActionName();

    protected abstract int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler);

    protected abstract int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler);

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** An intent for the screen, carrying the action's parameters as extras. */
    protected Intent createIntent(ActionEntity actionEntity, Class<?> screen) {
        Intent intent = new Intent(activity, screen);
        if (actionEntity != null) {
            for (java.util.Map.Entry<String, String> e : actionEntity.getParams().entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
        }
        return intent;
    }

    /** Runs the action with the web view it came from, or without one. */
    public int run(WebView webView, ActionEntity actionEntity, ActionHandler handler) {
        return webView == null ? executeWithoutView(actionEntity, handler) : execute(webView, actionEntity, handler);
    }
}
