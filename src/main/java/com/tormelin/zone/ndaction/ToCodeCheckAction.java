/*
 * Opens CodeCheckActivity for a result with an empty "code" extra for the "tocodecheck" action,
 * provided the entity carries a URL.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.bookshelf.usergrade.CodeCheckActivity;

public class ToCodeCheckAction extends BaseNdAction {
    @Override
    protected int execute(WebView webView, ActionEntity entity, ActionHandler actionHandler) {
        // A null entity or empty URL returns -1 without opening anything.
        if (entity == null) {
            return -1;
        }
        final String url = entity.getUrl();
        if (TextUtils.isEmpty(url))
            return -1;

        Intent intent = createIntent(entity, CodeCheckActivity.class);
        intent.putExtra("code", "");
        // The result returns to the activity's onActivityResult under request code 4081.
        getActivity().startActivityForResult(intent,
                4081);
        return 0;
    }

    @Override
    protected int executeWithoutView(ActionEntity entity, ActionHandler actionHandler) {
        return execute(null, entity, actionHandler);
    }

    @Override
    public String getActionName() {
        return "tocodecheck";
    }
}
