package com.tormelin.netprotocol.data;

import java.io.Serializable;

/**
 * A coin bundle for sale: coins and bonus coins, its price in cents and price text, the store
 * product it is sold as, and the coupon attached to it (when the user picked one it accepts).
 */
public class ChargeItem_3707 implements Serializable {
    public String shopItemId;
    public String itemId;
    public int code;
    public String title;
    public String priceText;
    /** Price in cents. */
    public int price;
    public String giftText;
    public String cornerMark;
    public boolean canUseCoupon;
    public long couponId;
    public String couponRemark;
    public String couponExtIcon;
    public String sensorsData;
    public String eleSensorsData;
    public String rechargeSensorsData;
}
