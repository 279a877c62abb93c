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

    // ---- start-up screens (update check, splash, personal centre, languages, end of book) ----

    /** 1036 update check: 1 no update offered, 2 an immediate update, else a flexible one. */
    public static class Response1036 extends BaseResponse {
        public int updateMethod;
    }

    /** 10021 splash ads: the app's own splash ads, shown in order. */
    public static class Response_10021 extends BaseResponse {
        public java.util.ArrayList<Response_1019_AdItem> adList;
    }

    /** One own ad: its picture and how many seconds it stays. */
    public static class Response_1019_AdItem {
        public String imgUrl;
        public int showSeconds;
    }

    /** The ad network's splash slot (SplashHelper). */
    public static class PandaAdvInfo {
        public int sdkType;
    }
}
