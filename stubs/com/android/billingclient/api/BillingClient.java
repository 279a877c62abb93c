// Stand-in for Google Play Billing (not served): a store that is not there. startConnection
// answers BILLING_UNAVAILABLE; feature checks and product queries answer that the service is
// disconnected (with an empty list), unless a test called BillingStandIn.available(...). Every
// listener is called, later, on the main Looper. Nothing here can pay.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private volatile boolean ready;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        int code = BillingStandIn.setupResponseCode;
        ready = code == BillingResponseCode.OK;
        BillingResult result = result(code, ready ? "" : "Billing service unavailable on device.");
        post(() -> listener.onBillingSetupFinished(result));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        return BillingStandIn.supportedFeatures.contains(feature) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature " + feature + " is not supported.");
    }

    /** Answers with the store's products that match an asked id and type. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        BillingResult result;
        if (ready) {
            for (ProductDetails details : BillingStandIn.products) {
                for (QueryProductDetailsParams.Product asked : params.productList) {
                    if (asked.productId.equals(details.getProductId()) && asked.productType.equals(details.getProductType())) {
                        found.add(details);
                        break;
                    }
                }
            }
            result = result(BillingResponseCode.OK, "");
        } else {
            result = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }
        post(() -> listener.onProductDetailsResponse(result, found));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static final class Builder {
        private Builder() {
        }

        /** Pending purchases need no switch here: the stand-in makes none. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
