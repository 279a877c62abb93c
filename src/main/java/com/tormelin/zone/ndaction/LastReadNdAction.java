/*
 * Handles "lastread" by creating a LastReadHelper for the current activity with a null second
 * argument and calling openLastRead(false). The entity, handler and WebView are unused, and 0 is
 * always returned.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.common.LastReadHelper;

/**
 * 读取最近阅读的动作
 */
public class LastReadNdAction extends BaseNdAction {

	@Override
	public String getActionName() {
		return "lastread";
	}

	@Override
	protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
		LastReadHelper lastReadHelper = new LastReadHelper(getActivity(),null);
		lastReadHelper.openLastRead(false);
		return 0;
	}

	@Override
	protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
		return execute(null, actionEntity, actionHandler);
	}

}
