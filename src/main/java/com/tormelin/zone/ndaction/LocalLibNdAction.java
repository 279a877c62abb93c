/*
 * Handles "locallib" by starting the FileBrowser activity with an intent built from the action
 * entity. The WebView and handler play no part, and both paths return 0.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.browser.filebrowser.FileBrowser;

/**
 * 本地书库
 */
public class LocalLibNdAction extends BaseNdAction {

	@Override
	public String getActionName() {
		return "locallib";
	}

	@Override
	protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
		Intent intent = createIntent(actionEntity, FileBrowser.class);
		getActivity().startActivity(intent);
		return 0;
	}

	@Override
	protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
		return execute(null, actionEntity, actionHandler);
	}

}
