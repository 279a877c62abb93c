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

    /** 1204 personal centre: its banners and the VIP card. */
    public static class Response_1204 extends BaseResponse {
        public java.util.ArrayList<Response_1204_Banners> banners;
        public Response_1204_CardInfo cardInfo;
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
}
