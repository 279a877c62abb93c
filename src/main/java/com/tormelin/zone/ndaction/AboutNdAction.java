/*
 * Handles the "about" action by building an intent from the action entity for AboutActivity and
 * starting it from the current activity. Both run paths end here and return 0.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.AboutActivity;

public class AboutNdAction extends BaseNdAction {

	@Override
	public String getActionName() {
		return "about";
	}

	@Override
	protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
		Intent intent = createIntent(actionEntity, AboutActivity.class);
		getActivity().startActivity(intent);
		return 0;
	}

	@Override
	protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
		return execute(null, actionEntity, actionHandler);
	}

}
