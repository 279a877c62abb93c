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

    // ---- welfare centre, activity centre, VIP, interest tags ----

    /** A book as lists show it (shared with the book store's lists). */
    public static class BookInfoViewDto {
        public String bookId;
        public String title;
        public String img;
        public String author;
        public String introduce;
        public String tags;
        public String cornerMark;
        public String href;
        public String sensorsData;
    }

    /** A titled list of books (a book-list module). */
    public static class BookListViewDto {
        public String title;
        public java.util.ArrayList<BookInfoViewDto> books = new java.util.ArrayList<>();
    }

    /** 5300 the welfare centre page. */
    public static class Response_5300 extends BaseResponse {
        public com.tormelin.netprotocol.data.WelfarePageVo data;
    }

    /** 5301 the default sign-in module. */
    public static class Response_5301 extends BaseResponse {
        public com.tormelin.netprotocol.data.WelfareCenterSignInfoVo welfareCenterSignInfo;
    }

    /** 5302 sign in: the module after signing and the rewards got. */
    public static class Response_5302 extends BaseResponse {
        public com.tormelin.netprotocol.data.WelfareCenterSignInfoVo welfareCenterSignInfo;
        public java.util.ArrayList<com.tormelin.netprotocol.data.WelfareSignRewardInfoVo> checkInRewardList;
    }

    /** 5303 the make-up signing rewards (after a payment). */
    public static class Response_5303 extends BaseResponse {
        public com.tormelin.netprotocol.data.WelfareSignGetRewardDataVo extRewardData;
    }

    /** 5304 claim a task's reward. */
    public static class Response_5304 extends BaseResponse {
        public TaskRewardData taskRewardData;
        public java.util.ArrayList<com.tormelin.netprotocol.data.WelfareSignRewardInfoVo> rewardInfoList;

        public static class TaskRewardData {
            public java.util.ArrayList<com.tormelin.netprotocol.data.WelfareSignRewardInfoVo> rewardInfoList;
        }
    }

    /** 5305 the welfare header again. */
    public static class Response_5305 extends BaseResponse {
        public com.tormelin.netprotocol.data.WelfarePageHeaderVo header;
    }

    /** 5307 claim a task step (after an ad). */
    public static class Response_5307 extends BaseResponse {
        public com.tormelin.netprotocol.data.GetTaskRewardVo data;
    }

    /** 5231 a browse task's report. */
    public static class Response_5231 extends BaseResponse {
        public com.tormelin.netprotocol.data.GetTaskRewardVo data;
    }

    /** 5701 a page of the activity centre. */
    public static class Response_5701 extends BaseResponse {
        public java.util.ArrayList<com.tormelin.netprotocol.data.ActivityCenterSummaryVo> items;
    }

    /** 1038 the interest tags (and their saving). */
    public static class Response_1038 extends BaseResponse {
        public java.util.ArrayList<com.tormelin.netprotocol.data.InterestTagsVo> tags;
    }

    /** 153 a VIP page. */
    public static class Response153 extends BaseResponse {
        public String title;
        public boolean isVip;
        public String statusText;
        public java.util.ArrayList<Privilege> privileges;
        public String btnText;
        public String btnNdaction;

        public static class Privilege {
            public String img;
            public String title;
        }
    }

    /** 154 the VIP book list's tabs. */
    public static class Response154 extends BaseResponse {
        public java.util.ArrayList<Tab> tabs;

        public static class Tab {
            public String id;
            public String name;
        }
    }

    /** 155 a page of a VIP book-list tab. */
    public static class Response155 extends BaseResponse {
        public java.util.ArrayList<BookInfoViewDto> books;
    }
}
