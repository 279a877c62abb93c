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

    // ---- book detail: detail (148), recommended list (150), comment like (6663) and delete (30022) ----

    public static class BookInfoViewDto {
        public long bookId;
        public String title;
        public String author;
        public String introduce;
        public String img;
        public java.util.ArrayList<String> tags;
        public String href;
        public String sensorsData;
    }

    /** A book's detail page: the book, fans, market card, bottom bar and its blocks. */
    public static class Response148 extends BaseResponse {
        public BookInfoViewDto bookDetail;
        public String schemeId;
        public String channelId;
        public com.tormelin.netprotocol.data.FanListDto fans;
        public com.tormelin.netprotocol.data.DetailBookMarketInfoDto market;
        public com.tormelin.netprotocol.data.DetailNavigationDto navigation;
        public java.util.ArrayList<com.tormelin.netprotocol.data.DetailListViewDto> lists;
    }

    /** Another recommended list for a detail page; skipBooks goes with the next request. */
    public static class Response150 extends BaseResponse {
        public com.tormelin.netprotocol.data.DetailListViewDto bookList;
        public String skipBooks;
    }

    /** The answer to a comment action (like, delete): resultState and errMsg only. */
    public static class Response_7701 extends BaseResponse {
    }

    /** A comment screen's result: its forms, each with its items (comments or replies). */
    public static class Response_7001 extends BaseResponse implements java.io.Serializable {
        public java.util.ArrayList<Form> formList;

        public static class Form implements java.io.Serializable {
            public java.util.ArrayList<Object> dataItemList;
        }
    }

    /** A comment as the comment screens give it. */
    public static class PortalItem_Style9 implements java.io.Serializable {
        public String commentID;
        public String userName;
        public String userNameHref;
        public String img;
        public String headFrameUrl;
        public String levelImgUrl;
        public String content;
        public String toName;
        public String replyHref;
        public int score;
        public String supportList;
        public String msgCount;
        public String upCount;
        public String chapterName;
        public String statInfo;
    }

    /** A reply as the comment screens give it. */
    public static class PortalItem_Style9_Child implements java.io.Serializable {
        public String userName;
        public String content;
        public String toName;
        public String replyHref;
    }
}
