package com.tormelin.pay;

import android.app.Activity;

import com.tormelin.payment.NAPay.NAPayActivity;
import com.tormelin.zone.ndaction.LocalRechargeNdAction;

/**
 * Lets the user recharge coins when a payment could not start directly: the recharge screen,
 * whose result comes back under LocalRechargeNdAction.RECHARGE_REQUEST_CODE.
 */
public class RechargeDialogHelper {
    /** listener: told of the recharge by the dialog form; the screen answers through the result. */
    public static void showRecharge(Activity activity, boolean fromReader, Object listener) {
        if (activity != null && !activity.isFinishing()) {
            NAPayActivity.start(activity, LocalRechargeNdAction.RECHARGE_REQUEST_CODE);
        }
    }
}
