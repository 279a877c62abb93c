/*
 * Opens the SettingAll screen for the "setting" action, building the intent from the entity
 * through createIntent and starting it from the current activity.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.setting.SettingAll;

/**
 * 系统设置
 */
public class SettingNdAction extends BaseNdAction {

    @Override
    protected int execute(WebView webView, ActionEntity actionEntity,
                          ActionHandler actionHandler) {
        Intent intent = createIntent(actionEntity, SettingAll.class);
        getActivity().startActivity(intent);
        return 0;
    }

    @Override
    protected int executeWithoutView(ActionEntity actionEntity,
                          ActionHandler actionHandler) {
        // The same screen opens with or without a WebView, since execute never reads it.
        return execute(null, actionEntity, actionHandler);
    }

    @Override
    public String getActionName() {
        return "setting";
    }
}
