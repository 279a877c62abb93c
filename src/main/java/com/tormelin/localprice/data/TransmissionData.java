package com.tormelin.localprice.data;

import java.util.HashMap;
import java.util.List;

/**
 * The store products whose local prices are to be asked for, saved to a file by
 * LocalPriceHelper.goodsInfoService and read back by GoodsInfoService: one-time products
 * (itemIds) and subscriptions (subItemIds), each product id with the app items sold as it.
 */
public class TransmissionData {
    private HashMap<String, List<GoogleItemData>> itemIds = new HashMap<>();
    private HashMap<String, List<GoogleItemData>> subItemIds = new HashMap<>();

    public TransmissionData() {
    }

    public TransmissionData(HashMap<String, List<GoogleItemData>> itemIds, HashMap<String, List<GoogleItemData>> subItemIds) {
        setItemIds(itemIds);
        setSubItemIds(subItemIds);
    }

    public HashMap<String, List<GoogleItemData>> getItemIds() {
        return itemIds;
    }

    public void setItemIds(HashMap<String, List<GoogleItemData>> itemIds) {
        this.itemIds = itemIds == null ? new HashMap<>() : itemIds;
    }

    public HashMap<String, List<GoogleItemData>> getSubItemIds() {
        return subItemIds;
    }

    public void setSubItemIds(HashMap<String, List<GoogleItemData>> subItemIds) {
        this.subItemIds = subItemIds == null ? new HashMap<>() : subItemIds;
    }
}
