package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.mainutil.UserInfoHelper;

import java.util.Map;

/**
 * One named action; ActionDispatcher gives it the activity and runs it. Result 0 is done, -1
 * refused. A subclass overrides execute (run from a web page), executeWithoutView (run with no
 * page), or both; each by default runs the other, with no web view.
 */
public abstract class BaseNdAction {
    private Activity activity;

    public abstract String getActionName();

    protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
        return executeWithoutView(actionEntity, actionHandler);
    }

    protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
        return execute(null, actionEntity, actionHandler);
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** An intent for the screen, carrying the action's parameters as extras. */
    protected Intent createIntent(ActionEntity actionEntity, Class<?> screen) {
        return createIntentFor(activity, actionEntity, screen);
    }

    public static Intent createIntentFor(Context context, ActionEntity actionEntity, Class<?> screen) {
        Intent intent = new Intent(context, screen);
        if (actionEntity != null) {
            for (Map.Entry<String, String> e : actionEntity.getParams().entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
        }
        return intent;
    }

    /** The action registered under the name, bound to the activity; null for an unknown name. */
    public static BaseNdAction getAction(Activity activity, String name) {
        BaseNdAction action = ActionDispatcher.create(name);
        if (action != null) {
            action.setActivity(activity);
        }
        return action;
    }

    /** Asks the server for the user's info again (after an action changed it). */
    protected int refreshUserInfo(ActionEntity actionEntity, ActionHandler actionHandler) {
        UserInfoHelper.refresh();
        return 0;
    }

    /** Runs the action with the web view it came from, or without one. */
    public int run(WebView webView, ActionEntity actionEntity, ActionHandler handler) {
        return webView == null ? executeWithoutView(actionEntity, handler) : execute(webView, actionEntity, handler);
    }
}
