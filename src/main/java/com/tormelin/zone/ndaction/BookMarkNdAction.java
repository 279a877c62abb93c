/*
 * Handles "bookmark" by starting FavoritesActivity with show_view set to 1, where HistoryNdAction
 * opens the same activity with 0. The intent comes from createIntent on the entity.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.favorite.FavoritesActivity;

public class BookMarkNdAction extends BaseNdAction {
	@Override
	public String getActionName() {
		return "bookmark";
	}

	@Override
	protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
		Intent intent = createIntent(actionEntity, FavoritesActivity.class);
		intent.putExtra("show_view", 1);
		getActivity().startActivity(intent);
		return 0;
	}

	@Override
	protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
		return execute(null, actionEntity, actionHandler);
	}

}
