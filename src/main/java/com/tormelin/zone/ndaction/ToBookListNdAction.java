/*
 * Opens StyleActivity for the "tobooklist" action with a page URL built by NetWriter from the
 * entity's parameters. The actionid parameter picks the protocol number, and the other parameters
 * become query fields.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.style.StyleActivity;

import java.util.Map;

/**
 * 跳转到书籍列表
 */
public class ToBookListNdAction extends BaseNdAction {
    public static final String ACTION_ID_KEY = "actionid";

    @Override
    protected int execute(WebView webView, ActionEntity entity,
                          ActionHandler actionHandler) {
        if (entity == null) {
            return -1;
        }
        try {
            Bundle bundle = new Bundle();
            Map<String, String> params = entity.getParams();
            // The lookup is exact-case, and a missing or non-numeric actionid throws, so the catch
            // returns -1 and nothing opens.
            int actionId = Integer.valueOf(params.get(ACTION_ID_KEY));
            NetWriter writer = new NetWriter();
            for (String key : params.keySet()) {
                // The skip ignores case, so "ActionId" is left out of the query too; e.g.
                // {actionid=7001, page=1} gives writer.url(7001) with only page=1 appended.
                if (!ToBookListNdAction.ACTION_ID_KEY.equalsIgnoreCase(key))
                    writer.append(key, params.get(key));
            }

            bundle.putString("code_visit_url", writer.url(actionId));
            bundle.putInt("PARAM_MODEL_CODE", 1);
            Intent intent = createIntent(entity, StyleActivity.class);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);

        } catch (Throwable e) {
            e.getMessage();
            return -1;
        }

        return 0;
    }

    @Override
    protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
        return execute(null, actionEntity, actionHandler);
    }

    @Override
    public String getActionName() {
        return "tobooklist";
    }
}
