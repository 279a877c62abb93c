package com.tormelin.pay.shop;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormelin.analytics.SaConst;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.frame.inflate.AsyncViewStubHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.data.ChargeBonus;
import com.tormelin.netprotocol.data.ChargeItem_3707;
import com.tormelin.netprotocol.data.ThirdPayInfo;
import com.tormelin.pay.CountDownWorker;

/**
 * A coin shop's content, inflated from its stub when the first answer (3707) comes: bind(...)
 * shows an answer with an item and a way to pay selected (bindResponse, once the view exists). The
 * offer's countdown ticks into the layout's countdown (CountDownViewHolder). The host screen is
 * its PayInterFce.
 */
public abstract class BasePayViewHolder extends AsyncViewStubHolder<ProtocolData.Response_3707> implements CountDownWorker.Callback {

    /** What the shop's host screen does for it. */
    public interface PayInterFce {
        void bindChargeTip(TextView chargeTip);

        void selectChargeItem(ChargeItem_3707 item, SaConst source);

        void selectPayWay(ThirdPayInfo payInfo);

        /** Pays for the selected item with the selected way. */
        void startPay();

        /** Buys a daily-bonus package (payInfo null: the selected way). */
        void buyChargeBonus(ChargeBonus bonus, ThirdPayInfo payInfo, SaConst source);

        void openVoucherList();

        /** A countdown of the shop's offers ended: the shop is asked for again. */
        void onCountDownEnd();
    }

    public Context context;
    public final int style;
    private ChargeItem_3707 selectedItem;
    private ThirdPayInfo selectedPayInfo;

    public BasePayViewHolder(AsyncViewStub viewStub, int style) {
        super(viewStub);
        this.style = style;
    }

    public void bind(ProtocolData.Response_3707 response, ChargeItem_3707 item, ThirdPayInfo payInfo) {
        selectedItem = item;
        selectedPayInfo = payInfo;
        setData(response);
    }

    public abstract void bindResponse(ProtocolData.Response_3707 response, ChargeItem_3707 priceItem, ThirdPayInfo thirdPayInfo);

    /** A picked coupon (CoinShopActivity.REQUEST_CODE_VOUCHER) came back. */
    public abstract void onVoucherResult(int requestCode, int resultCode, Intent data);

    public abstract void initViews(@NonNull View root);

    /** The host is going away: stops what runs. */
    public void onRelease() {
    }

    @Override
    public void onCreateView(@NonNull View view) {
        initViews(view);
    }

    @Override
    public void onBindView(View view, ProtocolData.Response_3707 data) {
        bindResponse(data, selectedItem, selectedPayInfo);
    }

    @Override
    public void onTick(long millisLeft) {
        CountDownViewHolder countDown = CountDownViewHolder.of(getView());
        if (countDown != null) {
            countDown.show(millisLeft);
        }
    }

    @Override
    public void onFinish() {
        CountDownViewHolder countDown = CountDownViewHolder.of(getView());
        if (countDown != null) {
            countDown.finish();
        }
    }
}
