package com.tormelin.netprotocol.data;

/** The "not enough coins" part of a chapter reply: what a charged, unbought chapter shows. */
public class Response_20002_AmountNotEnough {
    /** The chapter's first lines, shown above the pay panel. */
    public String fewLines;
    /** Coins the chapter costs. */
    public int price;
    /** The shop the chapter's pay panel shows (ways to pay, coin bundles, offers). */
    public Response_20002_NewShopScreen newShopScreen;

    /** The VIP preview row above the pay panel (what VIP members get), or null. */
    public com.tormelin.netprotocol.ProtocolData.SpeedDescriptionInfo speedDescription;
}
