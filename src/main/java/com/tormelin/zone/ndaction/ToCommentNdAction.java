/*
 * Opens MyCommentActivity for the "tocomment" action, optionally on the tab given by the index
 * parameter.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.ApplicationInit;
import com.tormelin.zone.personal.MyCommentActivity;

/**
 * 去我的评论页面
 */
public class ToCommentNdAction extends BaseNdAction {

    @Override
    protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
        String index = actionEntity.getString("index");
        Activity activity = getActivity();
        // Falls back to the app's top activity; if neither exists nothing opens and the action
        // still returns 0.
        if (activity == null)
            activity = ApplicationInit.getTopActivity();
        if (activity != null) {
            Intent intent = createIntent(actionEntity, MyCommentActivity.class);
            if (!TextUtils.isEmpty(index)) {
                // The index is trimmed and then parsed, so it must be numeric after trimming; e.g.
                // " 2 " selects tab 2.
                intent.putExtra("TAB_INDEX_KEY", Integer.valueOf(index.trim()));
            }
            activity.startActivity(intent);
        }
        return 0;
    }

    @Override
    protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
        // Ignores the WebView.
        return executeWithoutView(actionEntity, actionHandler);
    }

    @Override
    public String getActionName() {
        return "tocomment";
    }
}
