package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.zone.sessionmanage.UserSessionInfo;

/**
 * The accounts linked to the user's.
 */
public class BindAccountActivity extends BaseActivity {
    public static void start(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, BindAccountActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_plain_screen);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.bind_account_title);
        UserSessionInfo user = SessionManage.sessionInfo;
        if (user != null) {
            ((TextView) findViewById(R.id.screen_text)).setText(getString(R.string.bind_account_user, user.nickName));
        }
    }
}
