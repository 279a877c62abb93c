package com.tormelin.bookshelf.usergrade;

import android.os.Bundle;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.frame.activity.BaseActivity;

import model.UserInfo;

/**
 * A conversation with another user (extra "message_user", a UserInfo).
 */
public class SamsDetailActivity extends BaseActivity {
    public static final String EXTRA_USER = "message_user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_plain_screen);
        UserInfo user = (UserInfo) getIntent().getSerializableExtra(EXTRA_USER);
        if (user != null) {
            ((TextView) findViewById(R.id.screen_title)).setText(user.nickName);
            ((TextView) findViewById(R.id.screen_text)).setText(getString(R.string.message_user_id, user.uid));
        }
    }
}
