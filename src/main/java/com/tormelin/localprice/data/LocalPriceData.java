package com.tormelin.localprice.data;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The store's local prices, by the app's item id (cdItemId). Empty (invalid) until the store has
 * answered a price query; texts are built from the store's own formatted price, so the currency
 * symbol and its place stay the store's.
 */
public class LocalPriceData {
    private static final Pattern AMOUNT = Pattern.compile("\\d(?:[\\d.,\\s\\u00a0]*\\d)?");

    private final Map<String, GoogleItemData> items = new ConcurrentHashMap<>();
    private volatile boolean debug;

    public boolean isDataInValid() {
        return items.isEmpty();
    }

    public void setDataInvalid() {
        items.clear();
    }

    /** In debug, localized texts are marked so a tester sees which prices are the store's. */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void updateLocalPrice(Map<String, GoogleItemData> itemMap) {
        for (Map.Entry<String, GoogleItemData> e : itemMap.entrySet()) {
            GoogleItemData item = e.getValue();
            if (e.getKey() != null && item != null && !TextUtils.isEmpty(item.getFormatPrice())) {
                items.put(e.getKey(), item);
            }
        }
    }

    /** The store's formatted price of the item, or null when the store gave none. */
    public String getLocalPrice(String originText, String code) {
        GoogleItemData item = code == null ? null : items.get(code);
        return item == null ? null : item.getFormatPrice();
    }

    /**
     * The item's local price times factor (a share of the item's price, e.g. 1/30 for a day of a
     * month), in the store's format; null when the store gave no price for the item.
     */
    public String getLocalFormatPriceByFactor(String originText, String code, float factor) {
        GoogleItemData item = code == null ? null : items.get(code);
        if (item == null || TextUtils.isEmpty(item.getFormatPrice()) || factor < 0) {
            return null;
        }
        return format(item.getFormatPrice(), item.getPriceLong() / 1_000_000d * factor);
    }

    /** The shown title of a local price; mode > 0 asks for one made from it (the store's text). */
    public String getLocalTitle(String code, String localPriceText, int mode) {
        if (TextUtils.isEmpty(localPriceText)) {
            return localPriceText;
        }
        return debug ? localPriceText + " [" + code + "]" : localPriceText;
    }

    /** What an order tells the server of the local price the user saw (empty when none). */
    public Map<String, Object> getOrderParam(String itemId) {
        return getOrderParamWithFactor(itemId, 1f);
    }

    public Map<String, Object> getOrderParamWithFactor(String itemId, float factor) {
        HashMap<String, Object> params = new HashMap<>();
        GoogleItemData item = itemId == null ? null : items.get(itemId);
        if (item == null) {
            return params;
        }
        params.put("localPrice", String.format(Locale.US, "%.2f", item.getPriceLong() / 1_000_000d * factor));
        params.put("localCurrency", item.getPriceCurrencyCode());
        params.put("localPriceText", getLocalFormatPriceByFactor(null, itemId, factor));
        return params;
    }

    /**
     * Drops prices that no longer fit: with a symbol, those whose text does not carry it (the
     * store's country changed); without, those whose text has no currency mark at all.
     */
    public void checkSymbol(String symbol) {
        for (Map.Entry<String, GoogleItemData> e : items.entrySet()) {
            String text = e.getValue().getFormatPrice();
            boolean keep = TextUtils.isEmpty(symbol)
                    ? AMOUNT.matcher(text).replaceAll("").trim().length() > 0
                    : text.contains(symbol);
            if (!keep) {
                items.remove(e.getKey());
            }
        }
    }

    /** The store's text with its amount replaced by value, keeping its decimals. */
    private static String format(String storeText, double value) {
        Matcher m = AMOUNT.matcher(storeText);
        if (!m.find()) {
            return storeText;
        }
        String amount = m.group();
        int dot = Math.max(amount.lastIndexOf('.'), amount.lastIndexOf(','));
        int decimals = dot >= 0 && amount.length() - dot - 1 <= 2 ? amount.length() - dot - 1 : 0;
        String number = String.format(Locale.US, "%,." + decimals + "f", value);
        return storeText.substring(0, m.start()) + number + storeText.substring(m.end());
    }
}
