/*
 * Handles "history" by starting FavoritesActivity, through an intent built from the entity, with
 * show_view 0. GetHistoryNdAction uses the same value, while BookMarkNdAction uses 1.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.favorite.FavoritesActivity;

public class HistoryNdAction extends BaseNdAction {

    /**
     * Names the same action as getActionName, with an empty argument list.
     */
    public static final String HISTORY_ACTION_URL = "ndaction:history()";

    @Override
    public String getActionName() {
        return "history";
    }

    @Override
    protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
        Intent intent = createIntent(actionEntity, FavoritesActivity.class);
        intent.putExtra("show_view", 0);
        getActivity().startActivity(intent);
        return 0;
    }

    @Override
    protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
        return execute(null, actionEntity, actionHandler);
    }

}
