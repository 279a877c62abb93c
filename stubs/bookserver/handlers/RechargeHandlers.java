package bookserver.handlers;

import com.alibaba.fastjson.JSONObject;

import bookserver.BookServer;

/** Book server stand-in: the recharge offers and the coin shop. Nothing here pays. */
public final class RechargeHandlers {
    private RechargeHandlers() {
    }

    /**
     * 3721 the recharge dialog's offer: the card at its activity price while the activity runs;
     * asked again with the activity's CostKey (its countdown ended), the offer after it.
     */
    public static final class RechargeOffer implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject data = (JSONObject) BookServer.data("recharge");
            JSONObject offer = data.getJSONObject("offer");
            String costKey = call.param("CostKey");
            String activity = offer.getJSONObject("cardInfo").getJSONObject("activeData").getString("costKey");
            JSONObject reply = BookServer.ok();
            reply.putAll(activity.equals(costKey) ? data.getJSONObject("ended") : offer);
            reply.put("payInfoList", data.getJSONArray("payInfoList"));
            return reply;
        }
    }

    /** 3707 the coin shop: bundles, ways to pay, daily bonuses, activity zone (data/coinshop.json). */
    public static final class CoinShop implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject reply = BookServer.ok();
            reply.putAll((JSONObject) BookServer.data("coinshop"));
            reply.put("payInfoList", ((JSONObject) BookServer.data("recharge")).getJSONArray("payInfoList"));
            return reply;
        }
    }
}
