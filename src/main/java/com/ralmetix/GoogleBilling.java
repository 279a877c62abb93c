package com.ralmetix;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;

/**
 * The payment library's connection to Google Play billing: connect once, then ask it about
 * features and products; end the connection when done.
 */
public class GoogleBilling {
    private final BillingClient client;

    public GoogleBilling(Context context) {
        client = BillingClient.newBuilder(context).enablePendingPurchases().build();
    }

    /** Connects; onSetup hears the store's answer (OK or why not) either way. */
    public void connect(BillingClientStateListener onSetup) {
        client.startConnection(onSetup);
    }

    public boolean isReady() {
        return client.isReady();
    }

    public BillingResult isFeatureSupported(String feature) {
        return client.isFeatureSupported(feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        client.queryProductDetailsAsync(params, listener);
    }

    public void endConnection() {
        client.endConnection();
    }
}
