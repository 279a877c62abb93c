package bookserver.handlers;

import com.alibaba.fastjson.JSONObject;

import bookserver.BookServer;

/** Book server stand-in: the recharge offers (data/recharge.json). Nothing here pays. */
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
}
