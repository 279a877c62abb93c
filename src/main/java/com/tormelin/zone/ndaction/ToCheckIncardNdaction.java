/*
 * Starts a payment for the "tocheckincard" action when a user is signed in, and otherwise opens
 * the account switch screen. It copies the session's account, nickname and id plus the channel
 * code into the shared PayConfigManager pay info. It then reads item, amount, shop item and
 * channel choices from the entity, and falls back to the recharge dialog when no usable channel or
 * amount exists. On the normal path it reports recharge and payment events and launches
 * PayActivity with a bundle carrying the pay source, tracking data and a fresh UUID.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.tracking.TrackingHelper;
import com.tormelin.ApplicationInit;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.zone.sessionmanage.UserSessionInfo;
import com.tormelin.zone.sessionmanage.signin.SwitchAccountActivity;
import com.tormelin.pay.RechargeDialogHelper;
import com.ralmetix.app.PayActivity;
import com.ralmetix.app.PayChannelChecker;
import com.ralmetix.app.PayChannelFactory;
import com.ralmetix.app.PayConfigManager;
import com.ralmetix.util.PayUtils;

import java.net.URLDecoder;
import java.util.UUID;

import paychannel.ChannelUtils;

/**
 * 去面额充值页
 */
public class ToCheckIncardNdaction extends BaseNdAction {
    @Override
    protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
        Activity activity = getActivity();
        UserSessionInfo userSession = SessionManage.sessionInfo;
        // A null session or a user id of 0 or less counts as signed out.
        if (userSession != null && userSession.getUserId() > 0) {
            String userName = userSession.account;
            // These writes reach the singleton before any check below, so they persist even when
            // the flow falls back to the recharge dialog.
            PayConfigManager.getInstance().payInfo.userName = userName;
            PayConfigManager.getInstance().payInfo.userAccount = userSession.account;
            PayConfigManager.getInstance().payInfo.channel = ApplicationInit.channelCode;
            PayConfigManager.getInstance().payInfo.nickname = userSession.nickName;
            PayConfigManager.getInstance().payInfo.userId = userSession.getUserId();
            String itemId = actionEntity.getString("itemId");
            // Both "itemId" and "itemid" are accepted, with the camel-case key winning when set;
            // shopItemId below follows the same rule.
            if (StringUtil.isEmpty(itemId)) {
                itemId = actionEntity.getString("itemid");
            }
            String sensorsdata = null;
            try {
                // Left null when the parameter is missing or can't be decoded.
                sensorsdata = URLDecoder.decode(actionEntity.getString("rechargesensorsdata"), "UTF-8");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            String money = actionEntity.getString("money");
            int code = 0;
            try {
                // A missing or non-numeric code leaves 0.
                code = Integer.valueOf(actionEntity.getString("code"));
            } catch (Throwable throwable) {
                throwable.getMessage();
            }
            String shopItemId = actionEntity.getString("shopItemId");
            if (StringUtil.isEmpty(shopItemId)) {
                shopItemId = actionEntity.getString("shopitemid");
            }

            String title = actionEntity.getString("title");
            boolean needPickChannel = "1".equalsIgnoreCase(actionEntity.getString("pickchannel"));

            // The second argument is true only when neither supportPickChannel nor pickchannel is
            // "1"; e.g. pickchannel=1 passes false.
            PayUtils.PayChannelInfo payChannelInfo = PayChannelFactory.getPayChannel(code, !"1".equalsIgnoreCase(actionEntity.getString("supportPickChannel")) && !needPickChannel);
            if (StringUtil.isEmpty(title)) {
                title = activity.getString(R.string.vip_recharge);
            }
            // Falls back when there is no channel, when the channel fails PayChannelChecker, or
            // when money and itemId are both empty; it notifies a PayCallback activity, opens the
            // recharge dialog and returns 0.
            if (payChannelInfo == null || !PayChannelChecker.check(activity, payChannelInfo) || (StringUtil.isEmpty(money) && StringUtil.isEmpty(itemId))) {
                if (activity instanceof PayChannelFactory.PayCallback) {
                    PayChannelFactory.notifyPayCallback((PayChannelFactory.PayCallback) activity);
                }
                RechargeDialogHelper.showRecharge(activity, false, null);
                return 0;
            }


            Bundle bundle = new Bundle();
            String paySource = actionEntity.getString("paysource");
            if (!StringUtil.isEmpty(paySource)) {
                bundle.putString("paysource", paySource);
            }
            //用于神策数据统计
            bundle.putString("rechargesensorsdata", sensorsdata);
            // The same UUID goes into the pay bundle and the recharge tracking call, tying the two
            // records together.
            String uuid = UUID.randomUUID().toString();
            bundle.putString("uuid", uuid);
            // "0" and the literal "null" count as no shop item, which makes the tracked type the
            // recharge label instead of the subscription label and passes an empty id to startPay.
            if ("0".equals(shopItemId) || "null".equals(shopItemId)) {
                shopItemId = "";
            }
            //神策数据统计上报
            TrackingHelper.trackRecharge(
                    activity, itemId, ChannelUtils.getChannelName(payChannelInfo.channelId),
                    StringUtil.isEmpty(shopItemId) ? "充值" : "订阅",
                    ApplicationInit.channelCode, userSession.nickName, null, sensorsdata, uuid
            );
            TrackingHelper.trackPayment(paySource, ChannelUtils.getChannelName(payChannelInfo.channelId), ApplicationInit.channelCode, userSession.nickName, sensorsdata);

            PayActivity.startPay(activity, 99, payChannelInfo.channelId, money, shopItemId, 0L, 0, itemId, title, bundle);
        } else {
            // Request code 10 routes the sign-in result to the activity's onActivityResult, and -1
            // marks that no payment started.
            activity.startActivityForResult(new Intent(activity, SwitchAccountActivity.class), 10);
            return -1;
        }

        return 0;

    }

    @Override
    protected int execute(WebView webView, ActionEntity actionEntity, ActionHandler actionHandler) {
        // Ignores the WebView.
        return executeWithoutView(actionEntity, actionHandler);
    }

    @Override
    public String getActionName() {
        return "tocheckincard";
    }
}
