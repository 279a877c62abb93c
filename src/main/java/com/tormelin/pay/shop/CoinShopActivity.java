/*
 * Runs the coin shop screen. onCreate builds the content holder at once and loads answer 3707 over
 * HTTP. show keeps the picked bundle and way to pay when they are still listed, hands them to the
 * holder and registers each store product for local prices. The holder calls back through
 * PayInterFce to record selections, pay through PayLauncher, buy bonus packages and reload when a
 * countdown ends.
 */
package com.tormelin.pay.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralmetix.LocalPriceDataCheckHelper;
import com.tormelin.R;
import com.tormelin.analytics.SaConst;
import com.tormelin.common.ToastUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.localprice.data.GoogleItemData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.data.ChargeBonus;
import com.tormelin.netprotocol.data.ChargeItem_3707;
import com.tormelin.netprotocol.data.ThirdPayInfo;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.PayLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The coin shop: the server's coin bundles, ways to pay, daily-bonus packages and activity zone
 * (3707). A tapped bundle is paid for at once with the selected way (PayLauncher); the screen's
 * result is RESULT_OK only after a paid recharge, so it stays RESULT_CANCELED here. The store
 * products sold here are saved for the local price query, which runs when no local price is known.
 */
public class CoinShopActivity extends BaseActivity implements BasePayViewHolder.PayInterFce {
    public static final int REQUEST_CODE_VOUCHER = 3708;
    public static final int PROTOCOL = 3707;

    private OldCoinShopViewHolder holder;
    private ProtocolData.Response_3707 response;
    private ChargeItem_3707 selectedItem;
    private ThirdPayInfo selectedPay;
    private SaConst source;
    private TextView chargeTip;
    private final HttpHelper http = new HttpHelper();

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CoinShopActivity.class), requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_coin_shop);
        // This is set before anything else, so leaving the screen by any path reports cancelled
        // unless a later step sets another result.
        setResult(RESULT_CANCELED);
        AsyncViewStub stub = findViewById(R.id.coin_shop_stub);
        holder = new OldCoinShopViewHolder(this, stub, this);
        // The shop is the whole screen: nothing to show before it, so it is inflated at once.
        holder.disableAsyncLoad();
        load();
    }

    private void load() {
        HttpHelper.Builder<ProtocolData.Response_3707> builder = http.newBuilder();
        builder.responseClass = ProtocolData.Response_3707.class;
        builder.requestCode = PROTOCOL;
        // No params are appended, so the URL holds only the actionid and, when a session exists,
        // its session id.
        builder.url = new NetWriter().url(PROTOCOL);
        builder.callback = new HttpCallback<ProtocolData.Response_3707>(0) {
            @Override
            public void onPulled(ProtocolData.Response_3707 data) {
                // Any state other than 10000 shows the server's error message, and the content
                // already on screen stays.
                if (data.resultState != 10000) {
                    ToastUtil.showToast(data.errMsg);
                    return;
                }
                show(data);
            }

            @Override
            public void onError(int code, Throwable error) {
                // A failed request shows a generic message string and is not repeated here.
                ToastUtil.showToast(R.string.url_wrong);
            }
        };
        builder.request();
    }

    /** Shows the answer, keeping the selected bundle and way to pay when they are still offered. */
    private void show(ProtocolData.Response_3707 data) {
        response = data;
        // The selections are resolved before bind so that the holder's bindResponse receives them.
        selectedItem = pick(data.items, selectedItem);
        selectedPay = pick(data.payInfoList, selectedPay);
        holder.bind(data, selectedItem, selectedPay);
        savePriceItems(data);
        // chargeTip is set only once the holder has passed its view to bindChargeTip; until then,
        // bindChargeTip fills the tip from response itself.
        if (chargeTip != null) {
            chargeTip.setText(data.chargeTip);
        }
    }

    private void savePriceItems(ProtocolData.Response_3707 data) {
        // The map is keyed by item id, each id mapped to a one-element list. Bundles,
        // activity-zone items and bonus packages share the map, so an id listed twice is
        // registered once.
        HashMap<String, List<GoogleItemData>> products = new HashMap<>();
        addProducts(products, data.items);
        if (data.zoneInfo != null) {
            addProducts(products, data.zoneInfo.items);
        }
        if (data.chargeBonusList != null) {
            for (ChargeBonus bonus : data.chargeBonusList) {
                addProduct(products, bonus.itemId);
            }
        }
        LocalPriceHelper.INSTANCE.goodsInfoService(this, products, new HashMap<>());
        LocalPriceDataCheckHelper.INSTANCE.checkPrices();
    }

    private static void addProducts(HashMap<String, List<GoogleItemData>> products, List<ChargeItem_3707> items) {
        if (items != null) {
            for (ChargeItem_3707 item : items) {
                addProduct(products, item.itemId);
            }
        }
    }

    /** A product sold as the app's item of the same id. */
    private static void addProduct(HashMap<String, List<GoogleItemData>> products, String itemId) {
        // Null or empty ids are skipped and the first occurrence wins; for example, a bonus with
        // the same id as a bundle adds nothing.
        if (!TextUtils.isEmpty(itemId) && !products.containsKey(itemId)) {
            List<GoogleItemData> list = new ArrayList<>();
            list.add(new GoogleItemData(itemId, null));
            products.put(itemId, list);
        }
    }

    private static <T> T pick(java.util.List<T> list, T current) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        // contains uses equals. ThirdPayInfo compares by pay code, so a reloaded list keeps the
        // way with the same code; ChargeItem_3707 depends on its own equals. With no match the
        // first entry is picked, and a null or empty list clears the selection.
        return current != null && list.contains(current) ? current : list.get(0);
    }

    @Override
    public void bindChargeTip(TextView tip) {
        chargeTip = tip;
        if (response != null) {
            tip.setText(response.chargeTip);
        }
    }

    @Override
    public void selectChargeItem(ChargeItem_3707 item, SaConst source) {
        selectedItem = item;
        // The source is kept for startPay's extras; the selected way to pay is left unchanged.
        this.source = source;
    }

    @Override
    public void selectPayWay(ThirdPayInfo payInfo) {
        selectedPay = payInfo;
    }

    @Override
    public void startPay() {
        ChargeItem_3707 item = selectedItem;
        // Without a selected bundle nothing happens, not even the idle dispatch that PayLauncher's
        // own failure paths send.
        if (item == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("source", source == null ? null : source.path);
        // Only a positive coupon id is sent, so 0 means no coupon.
        if (item.couponId > 0) {
            extras.putLong("couponId", item.couponId);
        }
        // selectedPay may be null, in which case PayLauncher falls back to its default channel.
        // Its boolean result is ignored here.
        PayLauncher.pay(this, selectedPay, item.shopItemId, item.itemId, item.code, item.priceText, item.title, extras);
    }

    @Override
    public void buyChargeBonus(ChargeBonus bonus, ThirdPayInfo payInfo, SaConst source) {
        Bundle extras = new Bundle();
        extras.putString("source", source == null ? null : source.path);
        // A package's own way to pay takes precedence over the screen's selected one.
        PayLauncher.pay(this, payInfo != null ? payInfo : selectedPay, bonus.shopItemId, bonus.itemId, bonus.code,
                bonus.priceText, bonus.title, extras);
    }

    /** The coupons are listed by the server's coupon remark ("2 coupons"); none: says so. */
    @Override
    public void openVoucherList() {
        // This only shows a toast; no coupon list screen is started here.
        boolean has = response != null && response.hasCoupon && !TextUtils.isEmpty(response.couponNumRemark);
        if (has) {
            ToastUtil.showToast(response.couponNumRemark);
        } else {
            ToastUtil.showToast(R.string.coin_shop_no_voucher);
        }
    }

    @Override
    public void onCountDownEnd() {
        load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code.
        holder.onVoucherResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The holder stops what it runs first, then the HTTP helper is released, before the base
        // teardown.
        holder.onRelease();
        http.release();
        super.onDestroy();
    }
}
