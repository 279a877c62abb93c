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

    /** Whether the user has signed in (checked in) today. */
    public boolean signedIn;
}
