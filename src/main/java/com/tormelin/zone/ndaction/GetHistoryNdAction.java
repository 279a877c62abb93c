/*
 * Handles "gethistory" by opening FavoritesActivity on the same view as HistoryNdAction, and also
 * passing a history count read from the entity.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.favorite.FavoritesActivity;
import com.tormelin.mainutil.mutil.NumberUtils;

public class GetHistoryNdAction extends BaseNdAction {

	@Override
	public String getActionName() {
		return "gethistory";
	}

	@Override
	protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
		int nCount = 0;
		String count = actionEntity.getParam("history_amount");
		// A missing or non-numeric "history_amount" keeps the count at 0. A value of "5" sends 5.
		if (NumberUtils.isNumber(count)) {
			nCount = Integer.parseInt(count);
		}
		Intent intent = createIntent(actionEntity, FavoritesActivity.class);
		// show_view 0 matches HistoryNdAction; "history_amount" (as a number) is the only extra
		// this action adds.
		intent.putExtra("show_view", 0);
		intent.putExtra("history_amount", nCount);
		getActivity().startActivity(intent);
		return 0;
	}

	@Override
	protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
		return execute(null, actionEntity, actionHandler);
	}

}
