package com.tormelin.localprice.data;

import java.util.HashMap;
import java.util.List;

/**
 * One of the app's items sold as a store product: the app's item id (cdItemId, the key price
 * lookups use), the subscription base plan it stands for, and the local price the store gave
 * (formatted text, micros, currency); extraList holds a subscription's offers by offer id.
 */
public class GoogleItemData {
    private String cdItemId;
    private String planId;
    private String formatPrice;
    private long priceLong;
    private String priceCurrencyCode;
    private HashMap<String, List<PriceData>> extraList = new HashMap<>();

    public GoogleItemData() {
    }

    public GoogleItemData(String cdItemId, String planId) {
        this.cdItemId = cdItemId;
        this.planId = planId;
    }

    public String getCdItemId() {
        return cdItemId;
    }

    public void setCdItemId(String cdItemId) {
        this.cdItemId = cdItemId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getFormatPrice() {
        return formatPrice;
    }

    public void setFormatPrice(String formatPrice) {
        this.formatPrice = formatPrice;
    }

    public long getPriceLong() {
        return priceLong;
    }

    public void setPriceLong(long priceLong) {
        this.priceLong = priceLong;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public HashMap<String, List<PriceData>> getExtraList() {
        return extraList;
    }

    public void setExtraList(HashMap<String, List<PriceData>> extraList) {
        this.extraList = extraList == null ? new HashMap<>() : extraList;
    }
}
