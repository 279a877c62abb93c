package com.tormelin;

import java.io.Serializable;

/**
 * A coupon the user picked: its id (0 or less: none), the least price (cents) an item must cost
 * to take it, and what an item shows with it.
 */
public class VoucherItem implements Serializable {
    public long iD;
    public int needCharge;
    public String couponRemark;
    public String couponExtIcon;
}
