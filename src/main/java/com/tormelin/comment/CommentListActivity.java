package com.tormelin.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.frame.activity.BaseActivity;

/**
 * A book's comments (plain screen: names the book it was opened for).
 */
public class CommentListActivity extends BaseActivity {
    public static final String EXTRA_BOOK_ID = "bookId";

    public static void start(Activity activity, String bookId) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, CommentListActivity.class).putExtra(EXTRA_BOOK_ID, bookId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_plain_screen);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.comment_list_title);
        ((TextView) findViewById(R.id.screen_text)).setText(getString(R.string.comment_list_book, getIntent().getStringExtra(EXTRA_BOOK_ID)));
    }
}
