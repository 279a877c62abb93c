package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.tormelin.ApplicationInit;
import com.tormelin.frameutil.FrameUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Runs an "ndaction:" link: finds the action registered under its name and runs it on the
 * activity. The one way into the actions; the registry below holds every action in the build.
 */
public class ActionDispatcher {
    public static final String PREFIX = "ndaction:";
    private static final Map<String, Supplier<BaseNdAction>> actions = new HashMap<>();

    static {
        register(AboutNdAction::new);
        register(AddNdAction::new);
        register(BindThirdAccountNdAction::new);
        register(BookAddUpdateNdAction::new);
        register(BookMarkNdAction::new);
        register(DynamicNdAction::new);
        register(FavoriteNdAction::new);
        register(GetHistoryNdAction::new);
        register(GoNdAction::new);
        register(HistoryNdAction::new);
        register(LastReadNdAction::new);
        register(LoadRewardAdNdaction::new);
        register(LocalLibNdAction::new);
        register(LocalRechargeNdAction::new);
        register(PushToShelfNdAction::new);
        register(ReadAjaxNdAction::new);
        register(ReadCommentNdAction::new);
        register(ReadMsgNdAction::new);
        register(ReadNdAction::new);
        register(ReadOnlineNdAction::new);
        register(RefreshUserInfoNdAction::new);
        register(ReloadNdAction::new);
        register(RequestAdvertiseNdAction::new);
        register(RequestPayNdAction::new);
        register(SearchBookNdAction::new);
        register(SettingNdAction::new);
        register(ShareInvitationNdAction::new);
        register(TalkAction::new);
        register(ToBookListNdAction::new);
        register(ToBookShelfNdAction::new);
        register(ToBookStoreNdAction::new);
        register(ToCheckIncardNdaction::new);
        register(ToCodeCheckAction::new);
        register(ToCommentNdAction::new);
    }

    private final Activity activity;
    private Object listener;

    private ActionDispatcher(Activity activity) {
        this.activity = activity;
    }

    public static ActionDispatcher forActivity(Activity activity) {
        return new ActionDispatcher(activity);
    }

    /** For the activity the context belongs to; without one, the activity on top. */
    public static ActionDispatcher forContext(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return new ActionDispatcher(context instanceof Activity ? (Activity) context : ApplicationInit.getTopActivity());
    }

    /**
     * Runs the link on the activity of the context (a null context: the activity on top): an
     * "ndaction:" link through its action, another (resolved against the server) by the url
     * opener, as ApplicationInit does.
     */
    public static int open(Context context, String url, ActionHandler handler) {
        ActionDispatcher dispatcher = forContext(context);
        if (url == null || url.startsWith(PREFIX) || dispatcher.activity == null) {
            return dispatcher.dispatch(null, url, null, handler);
        }
        FrameUtil.getUrlOpener().openUrl(dispatcher.activity, ToInwebAction.resolveUrl(url), handler);
        return 0;
    }

    /** Runs the link on the activity the view is shown in. */
    public static int open(View view, String url, ActionHandler handler) {
        return open(view == null ? null : view.getContext(), url, handler);
    }

    /**
     * Who hears what an action finds (SearchBookNdAction.KeywordListener,
     * ReadAjaxNdAction.ByteReadListener, ReadCommentNdAction.ByteReadCallback); without one, the
     * activity if it implements the listener.
     */
    public ActionDispatcher listener(Object listener) {
        this.listener = listener;
        return this;
    }

    private static void register(Supplier<BaseNdAction> factory) {
        actions.put(factory.get().getActionName(), factory);
    }

    /** A new action for the name, or null. */
    static BaseNdAction create(String name) {
        Supplier<BaseNdAction> factory = name == null ? null : actions.get(name.toLowerCase());
        return factory == null ? null : factory.get();
    }

    /**
     * The action's result; -1 for a link that is no action, names no known action, or fails.
     * extras are more parameters for the action, beside the link's own.
     */
    public int dispatch(WebView webView, String url, Bundle extras, ActionHandler handler) {
        ActionEntity entity = ActionEntity.parse(url, PREFIX);
        BaseNdAction action = entity == null ? null : create(entity.getName());
        if (action == null || activity == null) {
            return -1;
        }
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    entity.getParams().put(key, value.toString());
                }
            }
        }
        action.setActivity(activity);
        Object l = listener != null ? listener : activity;
        if (action instanceof SearchBookNdAction && l instanceof SearchBookNdAction.KeywordListener) {
            ((SearchBookNdAction) action).setKeywordListener((SearchBookNdAction.KeywordListener) l);
        } else if (action instanceof ReadAjaxNdAction && l instanceof ReadAjaxNdAction.ByteReadListener) {
            ((ReadAjaxNdAction) action).setByteListener((ReadAjaxNdAction.ByteReadListener) l);
        } else if (action instanceof ReadCommentNdAction && l instanceof ReadCommentNdAction.ByteReadCallback) {
            ((ReadCommentNdAction) action).setByteListener((ReadCommentNdAction.ByteReadCallback) l);
        }
        try {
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
