/*
 * Opens SamsDetailActivity for the "talk" action, passing a MessageMetaData.Entry built from the
 * entity's userid, headurl, nick and source parameters as the "message_user" extra.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.bookshelf.usergrade.SamsDetailActivity;
import com.tormelin.zone.personal.MessageMetaData;

public class TalkAction extends BaseNdAction {
    @Override
    protected int execute(WebView webView, ActionEntity entity,
                          ActionHandler actionHandler) {
        // Returns -1 without opening anything when the entity is null or its URL is empty; the URL
        // is not read again in this method.
        if (entity == null) {
            return -1;
        }
        final String url = entity.getUrl();
        if (TextUtils.isEmpty(url))
            return -1;
        final MessageMetaData.Entry message = new MessageMetaData.Entry();
        message.uid = entity.getString("userid");
        message.headUrl = entity.getString("headurl");
        message.nickName = entity.getString("nick");
        // A missing or non-numeric source leaves source at its default rather than failing the
        // action.
        try {
            message.source = Integer.valueOf(entity.getString("source"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Intent intent = createIntent(entity, SamsDetailActivity.class);
        intent.putExtra("message_user", message);
        getActivity().startActivity(intent);
        return 0;
    }

    @Override
    protected int executeWithoutView(ActionEntity entity, ActionHandler actionHandler) {
        // Calls execute with a null view, which execute never reads.
        return execute(null, entity, actionHandler);
    }

    @Override
    public String getActionName() {
        return "talk";
    }
}
