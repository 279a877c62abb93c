package com.tormelin.netprotocol;

/**
 * The server's responses, one nested class per reply (fastjson fills the public fields from the
 * reply's keys). Every response extends BaseResponse.
 */
public class ProtocolData {

    public static class BaseResponse extends SuperByteNdData {
    }

    /** The session's user (user info / auto-login). */
    public static class GetUserInfoResponse extends BaseResponse {
        public long userId;
        public String nickName;
        public String headUrl;
        /** Coins bought, and gift coins granted by tasks. */
        public int money;
        public int giftMoney;
        public boolean isVip;
        public long vipEndTime;
        /** Which ad SDK the app initialises. */
        public int adInitType;
    }

    // ---- further responses: add them below, one nested class each ----

    /** 200185 pay confirmation: isSuc only when the order named by customData was paid. */
    public static class Response200185 extends BaseResponse {
        public boolean isSuc;
    }

    /** A reward a recharge card adds over time (e.g. gift coins each month). */
    public static class ExtCardReward implements java.io.Serializable {
        public String title;
        public int num;
    }

    /**
     * 3721 recharge offer (the recharge dialog): the card offered, a coin bundle banner, an SVIP
     * offer and the ways to pay.
     */
    public static class Response_3721 extends BaseResponse {
        public com.tormelin.netprotocol.data.CardInfo cardInfo;
        public com.tormelin.netprotocol.data.ChargeItem_3707 chargeItem;
        public com.tormelin.netprotocol.data.StoreSvipDto svipItem;
        public java.util.ArrayList<com.tormelin.netprotocol.data.ThirdPayInfo> payInfoList;

        /** Nothing to offer. */
        public boolean isEmpty() {
            return cardInfo == null && chargeItem == null && svipItem == null;
        }
    }

    /** An activity zone of the coin shop: its title, seconds left and the bundles it sells. */
    public static class ActZoneInfo implements java.io.Serializable {
        public String title;
        public int leftTime;
        public java.util.ArrayList<com.tormelin.netprotocol.data.ChargeItem_3707> items;
    }

    /**
     * 3707 coin shop: coin bundles, the ways to pay, daily-bonus packages, an activity zone, the
     * time left of the shop's offer (s), the user's coupons and the charge tip.
     */
    public static class Response_3707 extends BaseResponse {
        public boolean hasCoupon;
        public String couponNumRemark;
        public String chargeTip;
        public java.util.ArrayList<com.tormelin.netprotocol.data.ChargeItem_3707> items;
        public java.util.ArrayList<com.tormelin.netprotocol.data.ThirdPayInfo> payInfoList;
        public java.util.ArrayList<com.tormelin.netprotocol.data.ChargeBonus> chargeBonusList;
        public ActZoneInfo zoneInfo;
        public int remainingTime;
    }
}
