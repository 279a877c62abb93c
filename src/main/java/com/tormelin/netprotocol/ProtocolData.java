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
}
