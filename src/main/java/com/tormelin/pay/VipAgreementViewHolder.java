package com.tormelin.pay;

import android.content.Context;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.zone.CDWebViewActivity;

/** The line under a pay screen naming the VIP agreement; a tap opens the agreement page. */
public class VipAgreementViewHolder {
    private final TextView view;

    public VipAgreementViewHolder(TextView view) {
        this.view = view;
    }

    public void bind(Context context) {
        view.setText(R.string.coin_shop_vip_agreement);
        view.setOnClickListener(v -> CDWebViewActivity.start(context, context.getString(R.string.agreement_url)));
    }
}
