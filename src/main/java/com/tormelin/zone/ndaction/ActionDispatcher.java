package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs an "ndaction:" link: finds the action registered under its name and runs it on the
 * activity.
 */
public class ActionDispatcher {
    public static final String PREFIX = "ndaction:";
    private static final Map<String, Callable<BaseNdAction>> actions = new HashMap<>();

    private final Activity activity;

    private ActionDispatcher(Activity activity) {
        this.activity = activity;
    }

    public static ActionDispatcher forActivity(Activity activity) {
        return new ActionDispatcher(activity);
    }

    static void register(String name, Callable<BaseNdAction> factory) {
        actions.put(name, factory);
    }

    /** The action's result; -1 for a link that is no action or names no known action. */
    public int dispatch(WebView webView, String url, Bundle extras, ActionHandler handler) {
        ActionEntity entity = ActionEntity.parse(url, PREFIX);
        if (entity == null) {
            return -1;
        }
        Callable<BaseNdAction> factory = actions.get(entity.getName());
        if (factory == null) {
            return -1;
        }
        try {
            BaseNdAction action = factory.call();
            action.setActivity(activity);
            return action.run(webView, entity, handler);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Opens the recharge screen through the "localrecharge" action. */
    public int toRecharge() {
        return dispatch(null, PREFIX + "localrecharge()", null, null);
    }
}
