/*
 * Handles "bindthirdaccount" by opening BindAccountActivity from the current activity.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.bookshelf.usergrade.BindAccountActivity;

public class BindThirdAccountNdAction extends BaseNdAction {

	@Override
	public String getActionName() {
		return "bindthirdaccount";
	}

	@Override
	protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
		// A null entity returns -1 and opens nothing. Otherwise the entity's contents are not
		// read.
		if (actionEntity == null) {
			return -1;
		}
		BindAccountActivity.start(getActivity());
		return 0;
	}

	@Override
	protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
		return execute(null, actionEntity, actionHandler);
	}

}
