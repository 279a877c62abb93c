package com.tormelin.localprice.data;

/**
 * One pricing phase of a store offer: the store's formatted text, the amount in micros (millionths
 * of the currency unit), a label, and the ISO currency code.
 */
public class PriceData {
    public String formatPrice;
    public long priceMicros;
    public String label;
    public String currencyCode;

    public PriceData() {
    }

    public PriceData(String formatPrice, long priceMicros, String label, String currencyCode) {
        this.formatPrice = formatPrice;
        this.priceMicros = priceMicros;
        this.label = label;
        this.currencyCode = currencyCode;
    }
}
