package com.tormelin.pay;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.tormelin.pay.shop.CoinShopActivity;
import com.tormelin.recharge.RechargeData;
import com.tormelin.recharge.RechargeDialog;
import com.tormelin.recharge.RechargeListener;
import com.tormelin.zone.ndaction.LocalRechargeNdAction;

import java.lang.ref.WeakReference;

import cost.CostQuery;

/**
 * Lets the user recharge coins when a payment could not start directly: the recharge dialog with
 * the server's offer (3721); without an offer, the coin shop, whose result comes back under
 * LocalRechargeNdAction.RECHARGE_REQUEST_CODE.
 */
public class RechargeDialogHelper {
    /** Where the dialog was opened from the reader. */
    public static final String POSITION_READER = "reader";

    /** listener: a RechargeListener told how the dialog ended (others are not told). */
    public static void showRecharge(Activity activity, boolean fromReader, Object listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final WeakReference<Activity> ref = new WeakReference<>(activity);
        CostQuery.query(null, 0, fromReader ? 1 : 0, (response, code) -> {
            Activity host = ref.get();
            if (host == null || host.isFinishing()) {
                return;
            }
            if (response == null || response.isEmpty() || !(host instanceof FragmentActivity)) {
                CoinShopActivity.start(host, LocalRechargeNdAction.RECHARGE_REQUEST_CODE);
                return;
            }
            RechargeDialog dialog = new RechargeDialog((FragmentActivity) host, fromReader ? POSITION_READER : "",
                    listener instanceof RechargeListener ? (RechargeListener) listener : null);
            dialog.setData(RechargeData.from(response));
            dialog.show();
        });
    }
}
