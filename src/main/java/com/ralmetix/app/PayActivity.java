package com.ralmetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.frame.pay.PayManager;

/**
 * Pays for an item through a pay channel's store (Google Play billing). The result (under the
 * request code) is RESULT_OK only once the store has taken the payment; when the store cannot be
 * reached the screen closes unpaid. It has no purchase step of its own (the store's purchase flow
 * is not part of this build), so it always ends unpaid and tells PayManager so.
 */
public class PayActivity extends BaseActivity {
    public static final String EXTRA_CHANNEL = "pay_channel";
    public static final String EXTRA_MONEY = "money";
    public static final String EXTRA_SHOP_ITEM_ID = "shopItemId";
    public static final String EXTRA_ITEM_ID = "itemId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_REF_ID = "ref_id";
    public static final String EXTRA_REF_TYPE = "ref_type";

    private BillingClient billingClient;

    public static void startPay(Activity activity, int requestCode, int channelId, String money, String shopItemId,
                                long refId, int refType, String itemId, String title, Bundle extras) {
        Intent intent = new Intent(activity, PayActivity.class)
                .putExtra(EXTRA_CHANNEL, channelId)
                .putExtra(EXTRA_MONEY, money)
                .putExtra(EXTRA_SHOP_ITEM_ID, shopItemId)
                .putExtra(EXTRA_REF_ID, refId)
                .putExtra(EXTRA_REF_TYPE, refType)
                .putExtra(EXTRA_ITEM_ID, itemId)
                .putExtra(EXTRA_TITLE, title);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_plain_screen);
        ((TextView) findViewById(R.id.screen_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        ((TextView) findViewById(R.id.screen_text)).setText(getIntent().getStringExtra(EXTRA_MONEY));
        setResult(RESULT_CANCELED);
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK && !isFinishing()) {
                    ToastUtil.showToast(R.string.pay_unavailable);
                    finish();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        billingClient.endConnection();
        super.onDestroy();
        PayManager.dispatchPayIdle();
    }
}
