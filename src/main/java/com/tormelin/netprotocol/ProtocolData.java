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

    // ---- reader: chapter list and text, author's word, paragraph comments ----

    /** The words a chapter's text is watermarked with (removed before reading aloud). */
    public static class WordWaterMark {
        public String words;
    }

    public static class WaterMark {
        public WordWaterMark wordWaterMark;
    }

    /** One chapter in a book's chapter list. */
    public static class ChapterItem {
        public String chapterId;
        public String chapterName;
        public int chapterIndex;
        public int price;
        /** Charged and not bought by this user. */
        public boolean isCharge;
    }

    /** 1016: one page (100 chapters) of a book's chapter list. */
    public static class Response_1016 extends BaseResponse {
        public String bookName;
        public int total;
        public java.util.ArrayList<ChapterItem> chapters;
    }

    /** 1017: a chapter's text, or for a charged chapter not bought, its preview and price. */
    public static class Response_1017 extends BaseResponse {
        public String chapterName;
        public String text;
        public com.tormelin.netprotocol.data.Response_20002_AmountNotEnough forAmountNotEnough;
        public WaterMark waterMark;
    }

    /** 30010: the author's word shown after a chapter. */
    public static class Response_30010 extends BaseResponse {
        public String authorName;
        public String content;
    }

    /** Comment summary of one paragraph. */
    public static class Response_31002_Item {
        public int pIndex;
        public int count;
        public String hotComment;
    }

    /** 31002: a chapter's paragraph comments. */
    public static class Response_31002 extends BaseResponse {
        public java.util.ArrayList<Response_31002_Item> items;
    }
}
