package com.tormelin.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormelin.R;
import com.tormelin.bookdetail.BookDetailActivity;
import com.tormelin.common.EventBus;
import com.tormelin.common.ToastUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.util.ArrayList;

/**
 * Writes a comment on a book, or a reply to one of its comments. Send posts it (PROTOCOL_POST:
 * BookId, CommentId, IsParagraph, Content); the answer (a Response_7001 holding the comment as a
 * PortalItem_Style9, or the reply as a PortalItem_Style9_Child) goes to the open detail page as
 * its input event (input_operation 0, command_id = the comment replied to, key_action_id = the
 * protocol, action_data), and the screen closes. An empty text is refused.
 */
public class CommentActivity extends BaseActivity {
    public static final String EXTRA_BOOK_ID = "bookId";
    public static final String EXTRA_NICK_NAME = "nickName";
    public static final String EXTRA_COMMENT_ID = "commentId";
    public static final String EXTRA_IS_PARAGRAPH = "isParagraph";
    public static final int PROTOCOL_POST = 30001;

    /** commentId null: a new comment on the book; isParagraph: the comment is on a paragraph. */
    public static void startReply(Activity activity, String bookId, String nickName, String commentId, boolean isParagraph) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, CommentActivity.class)
                .putExtra(EXTRA_BOOK_ID, bookId)
                .putExtra(EXTRA_NICK_NAME, nickName)
                .putExtra(EXTRA_COMMENT_ID, commentId)
                .putExtra(EXTRA_IS_PARAGRAPH, isParagraph));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comment);
        String commentId = getIntent().getStringExtra(EXTRA_COMMENT_ID);
        ((TextView) findViewById(R.id.screen_title)).setText(commentId == null ? getString(R.string.comment_write)
                : getString(R.string.comment_reply_to, getIntent().getStringExtra(EXTRA_NICK_NAME)));
        EditText input = findViewById(R.id.comment_input);
        findViewById(R.id.comment_send).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) {
                ToastUtil.showToast(R.string.comment_empty);
                return;
            }
            send(commentId, text);
        });
    }

    private void send(String commentId, String text) {
        showWaiting(0);
        HttpHelper.Builder<ProtocolData.Response_7001> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.Response_7001.class;
        builder.requestCode = PROTOCOL_POST;
        builder.setNetWriter(new NetWriter().append("BookId", getIntent().getStringExtra(EXTRA_BOOK_ID)).append("CommentId", commentId)
                .append("IsParagraph", getIntent().getBooleanExtra(EXTRA_IS_PARAGRAPH, false) ? 1 : 0).append("Content", text));
        builder.callback = new HttpCallback<ProtocolData.Response_7001>() {
            @Override
            public void onPulled(ProtocolData.Response_7001 data) {
                hideWaiting();
                if (data.resultState != 10000) {
                    ToastUtil.showToast(data.errMsg);
                    return;
                }
                // The reply's items are plain JSON objects: read as the comment or the reply.
                ArrayList<Object> items = data.formList.get(0).dataItemList;
                items.set(0, ((JSONObject) items.get(0)).toJavaObject(commentId == null
                        ? ProtocolData.PortalItem_Style9.class : ProtocolData.PortalItem_Style9_Child.class));
                Bundle event = new Bundle();
                event.putInt("input_operation", 0);
                event.putString("command_id", commentId);
                event.putString("key_action_id", String.valueOf(PROTOCOL_POST));
                event.putSerializable("action_data", data);
                EventBus.getInstance().post(BookDetailActivity.INPUT_EVENT, event);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int code, Throwable error) {
                hideWaiting();
            }
        };
        builder.request();
    }
}
