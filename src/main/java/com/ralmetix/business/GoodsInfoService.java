/*
 * Refreshes locally saved product prices with live data from Google Play Billing.
 * queryFromSavedData loads the saved TransmissionData, deleting the file after reading.
 * querySubProducts then requests subscription details and queryInAppDetails requests one-time
 * product details, each step passing the same data and StepCompleteListener along so that
 * onComplete is called where the chain ends. Each billing response is applied on a background
 * executor: matching GoogleItemData entries get formatted price, micros and currency and are
 * handed to LocalPriceHelper.updateLocalPrice. The listener is notified without waiting for that
 * work.
 */
package com.ralmetix.business;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.tormelin.analytics.AnalyticsSa;
import com.tormelin.changdulib.util.IoUtils;
import com.tormelin.frame.FrameConst;
import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.localprice.data.GoogleItemData;
import com.tormelin.localprice.data.PriceData;
import com.tormelin.localprice.data.TransmissionData;
import com.tormelin.net.utils.ExecutorUtil;
import com.ralmetix.GoogleBilling;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoodsInfoService {
    public static final String TAG = "GoogleOrderFixService";

    /**
     * These three public wrappers only pass their arguments on to the apply and query methods
     * below.
     */
    public static void onInAppDetailsResult(BillingResult result, TransmissionData data, List<ProductDetails> list) {
        applyInAppDetails(result, data, list);
    }

    public static void onSubDetailsResult(BillingResult result, TransmissionData data, List<ProductDetails> list) {
        applySubDetails(result, data, list);
    }

    public static void queryInAppProducts(GoogleBilling googleBilling, TransmissionData data, GoogleOrderFixService.StepCompleteListener listener) {
        queryInAppDetails(googleBilling, data, listener);
    }

    /**
     * Returns null when the save file is missing or cannot be read or parsed. The file is deleted
     * whenever it exists, even after a failed parse, so one call consumes the saved data and a
     * second call returns null.
     */
    @WorkerThread
    public static TransmissionData loadTransmissionData() {
        String savePath = LocalPriceHelper.INSTANCE.getSavePath(FrameConst.appContext);

        TransmissionData result = null;
        File file = null;
        try {
            file = new File(savePath);
        } catch (Throwable ex) {

        }
        if (file != null && file.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                result = JSON.parseObject(IoUtils.readString(inputStream), TransmissionData.class);
            } catch (Throwable e) {

            } finally {
                IoUtils.closeQuietly(inputStream);
            }

            try {
                file.delete();
            } catch (Exception ignored) {
            }
        }

        return result;
    }

    /**
     * 处理一次性商品data
     *
     * @param result result
     */
    @WorkerThread
    public static void applyInAppDetails(@NonNull BillingResult result, @NonNull TransmissionData data, @NonNull List<ProductDetails> detailsList) {
        // The response code and debug message are recorded before the OK check, so failed queries
        // are recorded too. On any other code no prices change and updateLocalPrice is not called.
        SearchProductResult.getInstance().recordInAppResult(result.getResponseCode(), result.getDebugMessage());
        HashMap<String, List<GoogleItemData>> itemIds = data.getItemIds();
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            HashMap<String, List<GoogleItemData>> hashMap = new HashMap<>();
            for (ProductDetails details : detailsList) {
                String productId = details.getProductId();
                // Products that Play returns but that are not in the saved map, or whose saved
                // list is empty, are skipped and left out of the update.
                List<GoogleItemData> goodsList = itemIds.get(productId);
                if (null == goodsList) continue;
                GoogleItemData localGoodInfo = null;
                if (!goodsList.isEmpty()) {
                    // Only the first saved item of a product receives the one-time price, though
                    // the whole list is still passed on in the update map.
                    localGoodInfo = goodsList.get(0);
                }
                if (null == localGoodInfo)
                    continue;
                hashMap.put(productId, goodsList);
                // When Play returns no one-time offer, the product is still included in the update
                // with its saved price values unchanged.
                ProductDetails.OneTimePurchaseOfferDetails offers = details.getOneTimePurchaseOfferDetails();
                if (offers != null) {
                    localGoodInfo.setFormatPrice(offers.getFormattedPrice());
                    // The price is in micros, one millionth of the currency unit, so a price of
                    // 1.99 arrives as 1990000.
                    localGoodInfo.setPriceLong(offers.getPriceAmountMicros());
                    localGoodInfo.setPriceCurrencyCode(offers.getPriceCurrencyCode());
                }
            }
            // Called once per OK response with all matched products, even when the map is empty.
            LocalPriceHelper.INSTANCE.updateLocalPrice(hashMap);
        }
    }

    /**
     * 处理包周期的商品data
     *
     * @param result     result
     * @param detailsList data
     */
    @WorkerThread
    public static void applySubDetails(@NonNull BillingResult result, TransmissionData data, @NonNull List<ProductDetails> detailsList) {
        SearchProductResult.getInstance().recordSubsResult(result.getResponseCode(), result.getDebugMessage());
        HashMap<String, List<GoogleItemData>> subItemIds = data.getSubItemIds();
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            HashMap<String, List<GoogleItemData>> hashMap = new HashMap<>();
            for (ProductDetails details : detailsList) {
                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = details.getSubscriptionOfferDetails();

                // Products with no subscription offers are skipped entirely and are not added to
                // the update map.
                if (subscriptionOfferDetailsList != null && !subscriptionOfferDetailsList.isEmpty()) {
                    String productId = details.getProductId();
                    List<GoogleItemData> goodsList = subItemIds.get(productId);
                    if (null == goodsList) continue;
                    for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : subscriptionOfferDetailsList) {

                        String offerId = subscriptionOfferDetails.getOfferId();
                        // A null offer id is treated as empty, which marks the base plan offer.
                        // Any non-empty id is handled as an extra offer stored separately.
                        offerId = offerId == null ? "" : offerId;
                        boolean isBase = TextUtils.isEmpty(offerId);

                        GoogleItemData localGoodInfo = null;
                        // A single local item takes every offer regardless of plan; otherwise the
                        // offer is matched by base plan id.
                        if (goodsList.size() == 1) {
                            localGoodInfo = goodsList.get(0);
                        } else {
                            // Example: with saved items whose plan ids are monthly and yearly, an
                            // offer whose base plan id is yearly selects the second item. An offer
                            // whose base plan id matches neither is left without a local item.
                            final String basePlanId = subscriptionOfferDetails.getBasePlanId();
                            for (GoogleItemData goodsInfo : goodsList) {
                                if (TextUtils.equals(goodsInfo.getPlanId(), basePlanId)) {
                                    localGoodInfo = goodsInfo;
                                    break;
                                }
                            }
                        }

                        // The product is added to the update once it has any offer, even when this
                        // particular offer matched no local item.
                        hashMap.put(productId, goodsList);
                        if (null == localGoodInfo) continue;

                        ProductDetails.PricingPhases pricingPhases = subscriptionOfferDetails.getPricingPhases();
                        List<ProductDetails.PricingPhase> phaseList = pricingPhases.getPricingPhaseList();
                        // An offer with no pricing phases adds nothing, not even an empty extra
                        // list.
                        if (phaseList.isEmpty()) continue;
                        ArrayList<PriceData> priceDataList = null;
                        // 优惠方案的价格存入extraList，基础方案直接设置价格
                        if (!isBase) {
                            priceDataList = new ArrayList<>();
                            // Each extra offer is stored under its offer id in the item's extra
                            // list, with one PriceData per pricing phase in the order Play returns
                            // them and an empty third field.
                            localGoodInfo.getExtraList().put(offerId, priceDataList);
                        }

                        for (ProductDetails.PricingPhase pricingPhase : phaseList) {
                            if (priceDataList != null) {
                                priceDataList.add(new PriceData(pricingPhase.getFormattedPrice(), pricingPhase.getPriceAmountMicros(), "", pricingPhase.getPriceCurrencyCode()));
                            } else {
                                // For the base offer every phase overwrites the same fields, so
                                // when there are several phases the last one's price is what
                                // remains.
                                localGoodInfo.setFormatPrice(pricingPhase.getFormattedPrice());
                                localGoodInfo.setPriceLong(pricingPhase.getPriceAmountMicros());
                                localGoodInfo.setPriceCurrencyCode(pricingPhase.getPriceCurrencyCode());
                            }
                        }
                    }
                }
            }
            // As with one-time products, the update is sent once per OK response with every
            // product that had at least one offer.
            LocalPriceHelper.INSTANCE.updateLocalPrice(hashMap);
        }
    }

    /**
     * 判断订阅商品类型是否支持
     *
     * @param googleBilling googleBilling
     * @return boolean
     */
    public static boolean isSubscriptionSupported(@NonNull GoogleBilling googleBilling) {
        // A null result counts as not supported, which makes the chain skip subscriptions.
        BillingResult result = googleBilling.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return null != result && result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    @WorkerThread
    public static void queryInAppDetails(@NonNull GoogleBilling googleBilling, @NonNull TransmissionData data, @NonNull GoogleOrderFixService.StepCompleteListener stepCompleteListener) {
        HashMap<String, List<GoogleItemData>> itemIds = data.getItemIds();

        // With no saved one-time products, the step completes at once without a billing call.
        if (itemIds.isEmpty()) {
            stepCompleteListener.onComplete();
            return;
        }

        // 构造查询一次性商品信息列表
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();

        for (String productId : itemIds.keySet()) {
            // Every saved one-time product id is requested as an in-app product in a single query.
            list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
        }
        // 构造查询参数
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(list).build();
        googleBilling.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {

            @Override
            public void onProductDetailsResponse(@NonNull BillingResult result, @NonNull List<ProductDetails> detailsList) {
                // Applying the response is posted to the executor, so onComplete below can run
                // before the prices are stored. Exceptions raised there are reported to analytics
                // instead of being thrown.
                ExecutorUtil.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            applyInAppDetails(result, data, detailsList);
                        } catch (Exception e) {
                            AnalyticsSa.reportException(e);
                        }
                    }
                });
                stepCompleteListener.onComplete();
            }
        });
    }

    /**
     * 读取上次保存的商品数据，先查询订阅商品，再查询一次性商品
     *
     * @param googleBilling        googleBilling
     * @param stepCompleteListener stepCompleteListener
     */
    @WorkerThread
    public static void queryFromSavedData(@NonNull GoogleBilling googleBilling, @NonNull GoogleOrderFixService.StepCompleteListener stepCompleteListener) {
        TransmissionData data = loadTransmissionData();
        // A missing or unreadable save file ends the chain at once, before any billing query.
        if (null == data) {
            stepCompleteListener.onComplete();
            return;
        }
        querySubProducts(googleBilling, data, stepCompleteListener);
    }

    /**
     * 查询订阅商品
     *
     * @param googleBilling          googleBilling
     * @param data                   data
     * @param stepCompleteListener stepCompleteListener : 队列控制，用于继续执行下一个步骤
     */
    @WorkerThread
    public static void querySubProducts(@NonNull GoogleBilling googleBilling, @NonNull TransmissionData data, @NonNull GoogleOrderFixService.StepCompleteListener stepCompleteListener) {
        HashMap<String, List<GoogleItemData>> subItemIds = data.getSubItemIds();
        // With no saved subscriptions, or when billing on the device does not support them, the
        // chain goes straight to the one-time product query.
        if (subItemIds.isEmpty() || !isSubscriptionSupported(googleBilling)) {
            queryInAppDetails(googleBilling, data, stepCompleteListener);
            return;
        }
        // 构造查询订阅信息列表
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        for (String productId : subItemIds.keySet()) {
            list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.SUBS).build());
        }
        // 构造查询参数
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(list).build();
        // The pending callback holds GoogleBilling only weakly; if it has been collected when the
        // response arrives, the one-time product step is skipped and the chain ends.
        final WeakReference<GoogleBilling> ref = new WeakReference<>(googleBilling);
        googleBilling.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {

            @Override
            public void onProductDetailsResponse(@NonNull BillingResult result, @NonNull List<ProductDetails> detailsList) {
                // As in the one-time step, prices are applied on the executor while the chain
                // moves on without waiting for them.
                ExecutorUtil.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            applySubDetails(result, data, detailsList);
                        } catch (Exception e) {
                            AnalyticsSa.reportException(e);
                        }
                    }
                });
                GoogleBilling googleBilling = ref.get();
                if (null == googleBilling) {
                    stepCompleteListener.onComplete();
                    return;
                }
                // The next query uses the instance recovered from the weak reference, not the
                // method parameter.
                queryInAppDetails(googleBilling, data, stepCompleteListener);
            }
        });
    }

}
