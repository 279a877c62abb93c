package com.tormelin.zone.sessionmanage;

/**
 * The signed-in (or guest) user as the server last described it.
 */
public class UserSessionInfo {
    public long userId;
    public String account;
    public String nickName;
    public boolean isVip;
    /** Coins bought. */
    public int money;
    /** Coins given as rewards. */
    public int giftCoins;

    public long getUserId() {
        return userId;
    }

    /** A visitor account the server made for this device. */
    public boolean isGuest;
    public String userName;
    public String email;
    public boolean isEmailBound;
    public String phone;
    /** Ids of the linked third-party accounts; empty when not linked. */
    public String qqId;
    public String wechatId;
    public String weiboId;
    public String googleId;
    /** Whether the account-security screen lists the user's devices. */
    public boolean showMyDevice;

    /** Whether the user has signed in (checked in) today. */
    public boolean signedIn;

    /** The user's head picture. */
    public String headUrl;
}
