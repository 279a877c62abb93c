package com.tormelin.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.frame.activity.BaseActivity;

/**
 * Writes a reply to a comment of a book (plain screen: names whom the reply is to).
 */
public class CommentActivity extends BaseActivity {
    public static final String EXTRA_BOOK_ID = "bookId";
    public static final String EXTRA_NICK_NAME = "nickName";
    public static final String EXTRA_COMMENT_ID = "commentId";
    public static final String EXTRA_IS_PARAGRAPH = "isParagraph";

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
        setContentView(R.layout.act_plain_screen);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.comment_reply_title);
        ((TextView) findViewById(R.id.screen_text)).setText(getString(R.string.comment_reply_to, getIntent().getStringExtra(EXTRA_NICK_NAME)));
    }
}
