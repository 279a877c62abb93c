/*
 * Handles "go" by loading the entity's URL into the given WebView when it is an http or https URL.
 * Any other URL shows a wrong-URL toast instead, and 0 is returned in both cases.
 */
package com.tormelin.zone.ndaction;

import android.webkit.URLUtil;
import android.webkit.WebView;

import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

/**
 * 前往动作
 */
public class GoNdAction extends BaseNdAction {

    @Override
    public String getActionName() {
        return "go";
    }

    @Override
    protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
        String url = actionEntity.getUrl();
        if (URLUtil.isNetworkUrl(url)) {
            webView.loadUrl(url);
			// The same URL is also passed to the Sensors Data JS hook after it is loaded.
			JSHookAop.loadUrl(webView,url);
        } else {
            ToastUtil.showToast(R.string.url_wrong);
        }
        return 0;
    }

}
