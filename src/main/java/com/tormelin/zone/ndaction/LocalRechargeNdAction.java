/*
 * Handles "localrecharge" by starting CoinShopActivity from the current activity with the fixed
 * request code below. It ignores the entity and the WebView, and both paths return 0.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.pay.shop.CoinShopActivity;

/**
 * 本地充值
 */
public class LocalRechargeNdAction extends BaseNdAction {

    /**
     * This evaluates to 645; results from CoinShopActivity must be matched against this constant.
     */
    public static final int RECHARGE_REQUEST_CODE = 65 + 580;

    @Override
    public String getActionName() {
        return "localrecharge";
    }

    @Override
    protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
        CoinShopActivity.start(getActivity(), RECHARGE_REQUEST_CODE);
        return 0;
    }

    @Override
    protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
        return execute(null, actionEntity, actionHandler);
    }

}
