package com.tormelin.zone.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.frame.activity.BaseActivity;

/**
 * The chapter updates of one book (extra "bookId").
 */
public class ChapterAddMoreActivity extends BaseActivity {
    public static final String EXTRA_BOOK_ID = "bookId";

    public static void start(Activity activity, String bookId) {
        activity.startActivity(new Intent(activity, ChapterAddMoreActivity.class).putExtra(EXTRA_BOOK_ID, bookId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_plain_screen);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.chapter_update_title);
        ((TextView) findViewById(R.id.screen_text)).setText(getString(R.string.chapter_update_book, getIntent().getStringExtra(EXTRA_BOOK_ID)));
    }
}
