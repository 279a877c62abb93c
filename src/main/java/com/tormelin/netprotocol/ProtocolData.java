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
        /** Account details (settings): visitor flag, contacts and linked accounts. */
        public boolean isGuest;
        public String userName;
        public String email;
        public boolean isEmailBound;
        public String phone;
        public String qqId;
        public String wechatId;
        public String weiboId;
        public String googleId;
        public boolean showMyDevice;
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

    /** 1204 personal centre: its banners, the VIP card and the first-charge offer. */
    public static class Response_1204 extends BaseResponse {
        public java.util.ArrayList<Response_1204_Banners> banners;
        public Response_1204_CardInfo cardInfo;
        /** The first-charge offer, when the user is offered one: shown instead of the VIP card. */
        public com.tormelin.netprotocol.data.NewCardInfo newCardInfo;
    }

    public static class Response_1204_Banners {
        public String imgUrl;
        public String href;
    }

    /** The VIP card: its button runs ndAction; expireTime, when set, is shown as "valid until". */
    public static class Response_1204_CardInfo {
        public String title;
        public String subTitle;
        public String btnName;
        public String ndAction;
        public String expireTime;
        public String iconUrl;
    }

    /** 1301 languages the app offers. */
    public static class Response_1301 extends BaseResponse {
        public java.util.ArrayList<LangInfo> langInfoList;
    }

    /** A language: the server's id, its name in itself, and its locale (e.g. "es"). */
    public static class LangInfo {
        public int langId;
        public String langName;
        public String langCode;
    }

    /** A font of the typeface list (20008); the app adds the default and local entries itself. */
    public static class FontInfo {
        public int fontId;
        public String fontName;
        /** The name shown; the file name (fontName) when empty. */
        public String showName;
        public String fontImg;
        /** Coins; -3 the default font, -1 a local font, -5 a bought font being downloaded. */
        public int price;
        public boolean hasBuy;
        public String downloadUrl;
        public boolean hasDownload;
        public int downloadProgress;
        /** A drawable id for the font's bundled thumbnail; 0 for none. */
        public int localIconName;
    }

    /** 20008 the fonts on sale. */
    public static class GetFontInfoResponse extends BaseResponse {
        public java.util.ArrayList<FontInfo> fonts;
    }

    /** 20007 buy a font: its download address once bought. */
    public static class BuyFontResponse extends BaseResponse {
        public String downloadUrl;
    }

    // ---- book store: channels (140) and channel pages (141-144) ----

    /** One tab of the store; pageType is the protocol of its page (141, 143 or 144). */
    public static class ChannelDto {
        public int channelId;
        public String title;
        public int pageType;
        /** "k=v&k2=v2" sent with the channel's page requests. */
        public String extData;
        public String trackPosition;
    }

    /** The store's channels and the scheme they belong to. */
    public static class Response140 extends BaseResponse {
        public int schemeId;
        public java.util.ArrayList<ChannelDto> channels;
    }

    /** A book block's title row (style picks the row type). */
    public static class HeaderInfoDto {
        public String style;
        public String title;
        public String trackPosition;
        public String sensorsData;
        /** Seconds left on the block's countdown; 0 for none. */
        public int countDown;
        /** Client side: when the countdown ends (ms), from countDown and the data's time. */
        public transient long appCountDownEndTime;
        public String buttonText;
        public String buttonIcon;
        public String buttonHref;
        public com.tormelin.netprotocol.data.AdFreeListHeaderVo adFreeHeader;
    }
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
        public String cornerMark;
    }

    /** The book at a chapter's end (H7 card). */
    public static class EndChapterBookInfoDto extends BookInfoViewDto {
    }

    /** A block of books with its title row. */
    public static class BookListViewDto {
        public HeaderInfoDto header;
        public java.util.ArrayList<BookInfoViewDto> books;
        /** A book-list module's own title (welfare, VIP lists). */
        public String title;
    }

    /** Main channel page: VIP row, book blocks, and paging for more blocks. */
    public static class Response141 extends BaseResponse {
        public com.tormelin.netprotocol.data.UserBookStoreVipVo vip;
        public java.util.ArrayList<BookListViewDto> bookList;
        public int pageIndex;
        public boolean hasMore;
    }

    public static class Response142 extends BaseResponse {
        public BookListViewDto bookList;
    }

    /** A pull-to-refresh channel page. */
    public static class Response143 extends BaseResponse {
        public java.util.ArrayList<BookListViewDto> bookList;
    }

    /** A paged channel page: one page of books. */
    public static class Response144 extends BaseResponse {
        public java.util.ArrayList<BookInfoViewDto> books;
        public int pageIndex;
        public boolean hasMore;
    }

    /** A channel page's rows as DtoFrameView shows them. */
    public static class DtoResult extends BaseResponse {
        public com.tormelin.netprotocol.data.UserBookStoreVipVo vipData;
        public java.util.ArrayList<BookListViewDto> bookList;
        public int pageIndex;
        public boolean hasMore;
    }

    // ---- style pages (8001; search 5001/5002; tab refresh 7001) ----

    /** One item of a form; itemStyle in the reply picks the subclass. */
    @com.alibaba.fastjson.annotation.JSONType(typeKey = "itemStyle", seeAlso = {PortalItem_Style5.class, PortalItem_Style7.class,
            PortalItem_Style8.class, com.tormelin.netprotocol.client.PortalClientItem_style4.class,
            com.tormelin.netprotocol.client.PortalClientItem_style82.class})
    public static class PortalItem_BaseStyle {
        public String title;
        public String href;
    }

    /** A message line (html, title, subtitle, link or introduction). */
    @com.alibaba.fastjson.annotation.JSONType(typeName = "5")
    public static class PortalItem_Style5 extends PortalItem_BaseStyle {
        /** "" when the reply has none (the page checks it without a null check). */
        public String innerHtml = "";
        public String subTitle;
        public String introduce;
    }

    /** A widget button; mockType says what it stands for. */
    @com.alibaba.fastjson.annotation.JSONType(typeName = "7")
    public static class PortalItem_Style7 extends PortalItem_BaseStyle {
        public int mockType;
    }

    /** A book's reward counts and whether flowers and eggs can still be given. */
    @com.alibaba.fastjson.annotation.JSONType(typeName = "8")
    public static class PortalItem_Style8 extends PortalItem_BaseStyle {
        public String flowerNum;
        public String eggNum;
        public int hasFlower;
        public int hasEgg;
        public String oldPandaResType;
    }

    /** One block of a style page; forms with a tabButtonCaption are tabs of one group. */
    public static class PortalForm {
        public String caption;
        public String tabButtonCaption;
        public String formName;
        public int style;
        public java.util.ArrayList<PortalItem_BaseStyle> dataItemList;
        /** Paging: the page shown, its size and the number of items in all; pageParams ask for more. */
        public int pageIndex;
        public int pageSize;
        public int recordNum;
        public String pageParams;
    }

    public static class Response_8001 extends BaseResponse {
        public java.util.ArrayList<PortalForm> formList;
        public String focusFormName;
    }

    // ---- chapter updates (1013) ----

    /** A corner label on a book cover (kept with the update, not shown by the store). */
    public static class CornerMarkDto {
    }

    public static class PandaChapterInfo {
        public String bookID;
        public String bookName;
        /** "1" when the book is finished. */
        public String isFull;
        public String chapterNum;
        public String lastChapterName;
        /** yyyy-MM-dd HH:mm:ss */
        public String lastUpdateTime;
        public String href;
        public CornerMarkDto cornerMarkDto;
    }

    public static class Response_1013 extends BaseResponse {
        public java.util.ArrayList<PandaChapterInfo> pandaChapterInfoList;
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

    // ---- welfare centre, activity centre, VIP, interest tags ----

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

    /** 3011 messages: the messages waiting for the user (polled). */
    public static class Response_3011 extends BaseResponse {
        public java.util.ArrayList<com.tormelin.netprotocol.data.MsgInfo> msgList;
    }

    // ---- rating dialog, recommend sheet (151/152), end of book (145/147), reward ads (1033) ----

    /** The rating prompt: its text, the button's text and the link it runs (the store page). */
    public static class AppEvaluate_Response extends BaseResponse {
        public String title;
        public String content;
        public String btnText;
        public String href;
    }

    /** A shelf ad slot: the ad position, whether its remove-ad button shows and the link it runs. */
    public static class ShelfAdInfo {
        public int shelfAdInfoAdPositionId;
        public boolean isShowDelAd;
        public String delAdUrl;
    }

    /** A book the recommend sheet shows; chapterUrl: the text of its first chapter. */
    public static class BookDto {
        public long bookId;
        public String title;
        public String img;
        public String introduce;
        public String chapterUrl;
        public String startReadingHref;
        public String sensorsData;
    }

    /** Which recommended list a sheet shows, sent back to ask for another (152). */
    public static class ChangeInfo {
        public String schemeId;
        public String channelId;
        public String listId;
        public int currentIndx;
    }

    public static class RecommendBookInfo {
        public java.util.ArrayList<BookDto> books;
        public ChangeInfo changeInfo;
    }

    /** The recommend sheet: style H11 (one book, with "change") or H12 (several books). */
    public static class Response151 extends BaseResponse {
        public String popTitle;
        public String style;
        public String sensorsData;
        public RecommendBookInfo bookInfo;
    }

    /** Another recommendation for the sheet. */
    public static class Response152 extends BaseResponse {
        public RecommendBookInfo bookInfo;
    }

    /** The end of a book (145): its remark, reward and comment links, the store channel of the recommendations; changeBook: the next book to open instead. */
    public static class Response145 extends BaseResponse {
        public String bookRemark;
        public String rewardNdAction;
        public String commentNdAction;
        public String shareLink;
        public BookDto changeBook;
        public int schemeId;
        public ChannelDto channel;
    }

    /** Books to read next at the end of a book (147): a page of store blocks. */
    public static class Response147 extends Response141 {
    }

    // ---- reader pay: full-book buy (20011) ----

    /** 20011 buy a whole book: the book bought (null when nothing was bought). */
    public static class BuyFullBookResponse extends BaseResponse {
        public BoughtBook book;
    }

    /** The book a full-book purchase covered. */
    public static class BoughtBook {
        public String bookId;
        public String bookName;
    }

    /** 20002 buy a chapter: the chapter bought and the coins left (10011: not enough coins). */
    public static class BuyResponse extends BaseResponse {
        public String bookId;
        public String chapterId;
        public int money;
    }

    /** A reading activity the reader page offers: its text (holds the time left, e.g. "ends in 3 days"). */
    public static class ReadPageActivityInfo {
        public String info;
    }

    /** 1037 a browse task reported done: the next watch-ad pop, or none when the unlock is complete. */
    public static class Response_1037 extends BaseResponse {
        public com.tormelin.netprotocol.data.HalfScreenExtraAdPopVo extraAdPop;
    }

    /** A kind of text error a reader can report (8101's ErrorTypeId): its id and its name. */
    public static class ErrorType {
        public int id;
        public String name;
    }

    /** 3907 the reading page's banner: what it shows, the action or task (taskId 0: a plain link). */
    public static class Response_3907 extends BaseResponse {
        public boolean isShow;
        public String title;
        public String subTitle;
        public String btnName;
        public String imgUrl;
        public String ndAction;
        public int taskId;
        public String sensorsData;
    }

    /** 3903 a banner task done: the books it puts on the shelf. */
    public static class Response_3903 extends BaseResponse {
        public java.util.ArrayList<BookPushList> bookPushShelf;
    }

    /** A book pushed to the shelf: the nd action that adds it. */
    public static class BookPushList {
        public String pushToShelf;
    }

    /** 400262 books to recommend when leaving the reader (the exit cards). */
    public static class Response_400262 extends BaseResponse {
        public java.util.ArrayList<Response_400262_BookInfo> books;
        public String sensorsData;
    }

    /** One exit card's book (bookId -1: the guide card made on the device). */
    public static class Response_400262_BookInfo {
        public int bookId;
        public String bookName;
        public String authorName;
        public String imgUrl;
        public String introduce;
        public String readOnlineHref;
        public String bookDetailsHref;
        public String sensorsData;
    }

    /** 1033 a watched reward video reported for a chapter: rewardType "1" unlocks rewardChapterIds ("12,13"). */
    public static class Response_1033 extends BaseResponse {
        public String rewardType;
        public String rewardChapterIds;
    }

    /** 40037 a page's ad list again: advertise "sdk|type|unit;…", its tag and the page its ads load for. */
    public static class Response_40037 extends BaseResponse {
        public String advertise;
        public String tag;
        public String contentUrl;
    }

    /** A reader ad's remove-ad offer: shown when isShowDelAd with its text; delAdUrl the link it runs. */
    public static class DelAdInfo {
        public boolean isShowDelAd;
        public String delAdRemark;
        public String delAdUrl;
    }

    /** A reader ad's watch-a-video offer: remark shown after exposureNum ads; adNdaction the reward-video link. */
    public static class WatchVideoDelAdVo {
        public String remark;
        public int exposureNum;
        public String adNdaction;
    }

    /** 200186 buy-now offer of a charged chapter: its price in coins now and the button's text. */
    public static class Response_200186 extends BaseResponse {
        public int price;
        public String btnText;
    }

    /** 202 a limited free card claimed for a book: the chapters are free until endTime (ms). */
    public static class Response202 extends BaseResponse {
        public long endTime;
        public String ndAction;
    }

    /** The speed/VIP preview row of the pay panel: a description, its detail tip and its link. */
    public static class SpeedDescriptionInfo {
        public String description;
        public String speedDetailedDescription;
        public String ndAction;
    }
}
