package com.tormelin.netprotocol.data;

import java.io.Serializable;

/** A daily-bonus package: bought once, it gives coins each day (title, days, price). */
public class ChargeBonus implements Serializable {
    public String shopItemId;
    public String itemId;
    public int code;
    public String title;
    public String priceText;
    public int price;
    public int days;
    public String sensorsData;
    public String eleSensorsData;
    public String rechargeSensorsData;
}
