// Stand-in for Google Play Billing (not served): the test hook of the billing stand-in. By
// default the store is unavailable (BILLING_UNAVAILABLE, no features, no products). Only a test's
// call to available(...) opens it, with the products the test makes here. Nothing here pays.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BillingStandIn {
    static volatile int setupResponseCode = BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
    static volatile Set<String> supportedFeatures = Collections.emptySet();
    static volatile List<ProductDetails> products = Collections.emptyList();

    private BillingStandIn() {
    }

    /** Test hook: connections answer OK and queries find these products. */
    public static void available(boolean subscriptionsSupported, ProductDetails... storeProducts) {
        Set<String> features = new HashSet<>();
        if (subscriptionsSupported) features.add(BillingClient.FeatureType.SUBSCRIPTIONS);
        supportedFeatures = features;
        products = new ArrayList<>(Arrays.asList(storeProducts));
        setupResponseCode = BillingClient.BillingResponseCode.OK;
    }

    /** Test hook: back to the default, an unavailable store. */
    public static void reset() {
        setupResponseCode = BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
        supportedFeatures = Collections.emptySet();
        products = Collections.emptyList();
    }

    public static ProductDetails inAppProduct(String productId, String formattedPrice, long priceAmountMicros,
                                              String currencyCode) {
        ProductDetails.PricingPhase price = phase(formattedPrice, priceAmountMicros, currencyCode);
        return new ProductDetails(productId, BillingClient.ProductType.INAPP,
                new ProductDetails.OneTimePurchaseOfferDetails(price), null);
    }

    public static ProductDetails subscription(String productId, ProductDetails.SubscriptionOfferDetails... offers) {
        return new ProductDetails(productId, BillingClient.ProductType.SUBS, null, Arrays.asList(offers));
    }

    /** offerId null makes the base plan. */
    public static ProductDetails.SubscriptionOfferDetails offer(String basePlanId, String offerId,
                                                                ProductDetails.PricingPhase... phases) {
        return new ProductDetails.SubscriptionOfferDetails(basePlanId, offerId,
                new ProductDetails.PricingPhases(Arrays.asList(phases)));
    }

    public static ProductDetails.PricingPhase phase(String formattedPrice, long priceAmountMicros, String currencyCode) {
        return new ProductDetails.PricingPhase(formattedPrice, priceAmountMicros, currencyCode);
    }
}
