package com.tormelin.zone.personal;

import android.os.Bundle;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.frame.activity.BaseActivity;

/**
 * The user's comments; TAB_INDEX_KEY picks the tab shown first.
 */
public class MyCommentActivity extends BaseActivity {
    public static final String TAB_INDEX_KEY = "TAB_INDEX_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_plain_screen);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.my_comment_title);
        ((TextView) findViewById(R.id.screen_text)).setText(getString(R.string.my_comment_tab, getIntent().getIntExtra(TAB_INDEX_KEY, 0)));
    }
}
