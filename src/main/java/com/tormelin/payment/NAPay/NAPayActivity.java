package com.tormelin.payment.NAPay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.zone.sessionmanage.UserSessionInfo;

/**
 * Recharging coins: shows the user's balance; the result goes back under the request code.
 */
public class NAPayActivity extends BaseActivity {
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, NAPayActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_plain_screen);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.recharge_title);
        UserSessionInfo user = SessionManage.sessionInfo;
        if (user != null) {
            ((TextView) findViewById(R.id.screen_text)).setText(getString(R.string.recharge_balance, user.money, user.giftCoins));
        }
    }
}
