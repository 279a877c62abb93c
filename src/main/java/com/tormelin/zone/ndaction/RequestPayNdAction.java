package com.tormelin.zone.ndaction;

import android.os.Bundle;
import android.webkit.WebView;

import com.tormelin.netprotocol.data.ThirdPayInfo;
import com.tormelin.pay.PayLauncher;

/**
 * ndaction:requestpay(itemid=..&shopitemid=..&money=..&title=..&code=..&paytype=..): pays for the
 * item the link names, with the way to pay it names (paytype, a pay channel code).
 */
public class RequestPayNdAction extends BaseNdAction {
    /** Where the next payment was asked from (e.g. "returnRecommend"); sent with the order. */
    public static String payScene = "";

    @Override
    public String getActionName() {
        return "requestpay";
    }

    @Override
    protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
        // Without a paytype the default way to pay (the store) is used.
        ThirdPayInfo payInfo = null;
        if (actionEntity.getString("paytype") != null) {
            payInfo = new ThirdPayInfo();
            payInfo.code = parse(actionEntity.getString("paytype"));
        }
        Bundle extras = new Bundle();
        extras.putString("paysource", actionEntity.getString("paysource"));
        boolean started = PayLauncher.pay(getActivity(), payInfo, actionEntity.getString("shopitemid"),
                actionEntity.getString("itemid"), parse(actionEntity.getString("code")),
                actionEntity.getString("money"), actionEntity.getString("title"), extras);
        return started ? 0 : -1;
    }

    @Override
    protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
        return executeWithoutView(actionEntity, actionHandler);
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Where the next payment started from a card was asked from (sent with its tracking). */
    public static String pendingSource;

    /** The tracking data sent with the next payment started from a card (task progress). */
    public static com.alibaba.fastjson.JSONObject pendingSensorsData;

    /** The item a requestpay link pays for (null for no link). */
    public static String getItemId(ActionEntity entity) {
        return entity == null ? null : entity.getString("itemid");
    }
}
