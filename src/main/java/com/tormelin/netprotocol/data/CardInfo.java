/*
 * Describes one purchasable card or recharge item sent by the server, with amounts held both as
 * ints and as display strings, promotion data, exposure tracking and a limited-time popup. Through
 * the ActiveData interfaces and ISealData it is handed to shared recharge code, which reads it via
 * getters. Several of those getters pass this object to ActiveDataHelper or ExposureTypeHelper
 * instead of returning a field. Callers can clear exposureData and limitTimePop after use, and the
 * copy constructor gives them a separate instance to do that on.
 */
package com.tormelin.netprotocol.data;

import android.text.TextUtils;

import com.tormelin.netprotocol.ProtocolData;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.recharge.ActiveDataHelper;
import com.tormelin.recharge.ExposureTypeHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class CardInfo extends AbsMoneyPrice implements Serializable, ActiveData.IActive, ActiveData.IActive2, ActiveData.TopGroupData, ISealData {

    // 激活状态-已购
    public static final int STATUS_PURCHASED = 1;
    // 激活状态-待购
    public static final int STATUS_NORMAL = 0;
    // 激活状态-过期未购
    public static final int STATUS_PURCHASE_CANCEL = 2;

    // 自定义实付充值
    public static final int CHARGE_TYPE_CUSTOM = 2;

    // 是否时默认按钮
    public boolean isDefault = false;

    // 希望客户端也上报支付（订阅类）
    public boolean clientToPayReport = true;
    public long cardId;
    public String title;
    public int shopItemId;
    public String itemId;
    public int total;
    public int totalOrgin;

    /**
     * 立即到账书币（处理过的）
     */
    public int atOnceGetMoney;
    public int atOnceGetGift;
    /**
     * 立即到账书券（原始的）
     */
    public int atOnceGetGiftOrgin;
    public String extPercent;
    public int finalMonthGetGift;
    public int finalMonthGetGiftOrgin;
    /**
     * 作废了，不可用
     */
    @Deprecated
    public boolean hasBuy;
    /**
     * 作废了，不可用
     */
    @Deprecated
    public int colorStyle;
    public int canSignDays;
    public ArrayList<ProtocolData.ExtCardReward> extCardRewards;
    public boolean isTla;
    /**
     * Related items; getReferItemId scans this list for the first entry whose code is 12.
     */
    public ArrayList<ChargeItemOther> allItemIdList;
    public int code;

    public String trackPosition;

    // 真正的支付金额
    public int price;

    // 备注信息
    public String remark;

    public String totalStr;
    public String totalOrginStr;

    public String atOnceGetMoneyStr;
    public String atOnceGetGiftStr;
    public String atOnceGetGiftOrginStr;
    public String finalMonthGetGiftStr;
    public String finalMonthGetGiftOrginStr;

    public ActiveData activeData;
    public String sensorsData;
    public String eleSensorsData;
    public String rechargeSensorsData;
    public String customData;
    public String sendId;
    /**
     * 角标
     */
    public String cornerMark;
    public int atOnceGetFreeCard;
    public int finalMonthGetFreeCard;
    public String totalFreeCardStr;
    public int actLeftTime;
    public boolean needExpose;
    public String costKey;
    /**
     * 正常价格的文案
     */
    public String originalTitle;
    /**
     * 正常价格的文案（浮点类型值）
     */
    public float originalTitleFloat;
    /**
     * 会员有效期计算方式
     */
    public int cardValidityType;
    public boolean tipNewStyle;
    // 浮点类型的 price标题
    public float priceTitleFloat;
    // 第三方用语控制
    public ThirdSealVo clientThirdSeal;
    // 收银台信息
    public ThirdPayInfo toPayInfo;
    // 用于计算的实际支付价格
    public int actualPrice;
    // 限时类型
    public int limitTimeType;
    // 限时弹窗
    public LimitTimePopVo limitTimePop;
    /**
     * 充值类型
     */
    public int chargeType;
    public String exposureData;

    /**
     * 购买状态，取值见 STATUS_ 常量
     */
    public int buyStatus;
    /**
     * 订阅标题
     */
    public String renewalTitle;
    public boolean clientIsHide;


    /**
     * Copies the base class's fields first through super(src), then this class's fields by
     * assignment. Lists and objects such as extCardRewards, allItemIdList, activeData and
     * limitTimePop are copied as references, so editing a list's contents through the copy also
     * edits the source. Reassigning a field, as clearLimitPop does, affects only the copy. A null
     * src leaves the declared defaults: isDefault false and clientToPayReport true.
     */
    public CardInfo(CardInfo src) {
        super(src);
        if (src == null) {
            return;
        }

        cardId = src.cardId;
        title = src.title;
        shopItemId = src.shopItemId;
        this.itemId = src.itemId;
        total = src.total;
        totalOrgin = src.totalOrgin;
        atOnceGetMoney = src.atOnceGetMoney;
        atOnceGetGift = src.atOnceGetGift;
        atOnceGetGiftOrgin = src.atOnceGetGiftOrgin;
        extPercent = src.extPercent;
        finalMonthGetGift = src.finalMonthGetGift;
        finalMonthGetGiftOrgin = src.finalMonthGetGiftOrgin;
        // The deprecated field is still carried over; hasBuy() reads buyStatus instead.
        hasBuy = src.hasBuy;
        colorStyle = src.colorStyle;
        canSignDays = src.canSignDays;
        extCardRewards = src.extCardRewards;
        isTla = src.isTla;
        allItemIdList = src.allItemIdList;
        code = src.code;
        trackPosition = src.trackPosition;
        price = src.price;
        remark = src.remark;
        totalStr = src.totalStr;
        totalOrginStr = src.totalOrginStr;
        atOnceGetMoneyStr = src.atOnceGetMoneyStr;
        atOnceGetGiftStr = src.atOnceGetGiftStr;
        atOnceGetGiftOrginStr = src.atOnceGetGiftOrginStr;
        finalMonthGetGiftStr = src.finalMonthGetGiftStr;
        finalMonthGetGiftOrginStr = src.finalMonthGetGiftOrginStr;
        activeData = src.activeData;
        sensorsData = src.sensorsData;
        eleSensorsData = src.eleSensorsData;
        rechargeSensorsData = src.rechargeSensorsData;
        customData = src.customData;
        sendId = src.sendId;
        cornerMark = src.cornerMark;
        atOnceGetFreeCard = src.atOnceGetFreeCard;
        finalMonthGetFreeCard = src.finalMonthGetFreeCard;
        totalFreeCardStr = src.totalFreeCardStr;
        actLeftTime = src.actLeftTime;
        needExpose = src.needExpose;
        costKey = src.costKey;
        originalTitle = src.originalTitle;
        originalTitleFloat = src.originalTitleFloat;
        cardValidityType = src.cardValidityType;

        tipNewStyle = src.tipNewStyle;
        priceTitleFloat = src.priceTitleFloat;
        clientThirdSeal = src.clientThirdSeal;
        toPayInfo = src.toPayInfo;

        actualPrice = src.actualPrice;
        limitTimeType = src.limitTimeType;
        limitTimePop = src.limitTimePop;
        chargeType = src.chargeType;
        isDefault = src.isDefault;
        exposureData = src.exposureData;
        this.buyStatus = src.buyStatus;
        renewalTitle = src.renewalTitle;
        clientToPayReport = src.clientToPayReport;
        clientIsHide = src.clientIsHide;
    }


    public CardInfo() {

    }

    @Override
    public void clearExposureData() {
        // Resets this class's field, then lets AbsMoneyPrice reset whatever exposure state it
        // keeps.
        exposureData = null;
        super.clearExposureData();
    }

    @Override
    public void clearLimitPop() {
        // After this, getLimitPop returns null. On a copy made with the copy constructor, the
        // source keeps its popup.
        limitTimePop = null;
    }

    @Override
    public int getActLeftTime() {
        return actLeftTime;
    }

    @Override
    public ActiveData getActiveData() {
        return activeData;
    }

    public float getActualPriceYuan(){
        // Converts actualPrice, not price, through the base-class helper.
        return super.getActualPriceYuan(actualPrice);
    }

    @Override
    public int getChargeType() {
        return chargeType;
    }

    @Override
    public String getCorner() {
        return cornerMark;
    }

    @Override
    public String getExposeKey() {
        return costKey;
    }

    @Override
    public String getExposureData() {
        return exposureData;
    }

    @Override
    public int getExposureType() {
        // Computed by ExposureTypeHelper from this card on every call rather than stored.
        return ExposureTypeHelper.getExposureType(this);
    }

    @Override
    public LimitTimePopVo getLimitPop() {
        return limitTimePop;
    }

    @Override
    public int getLimitTimeType() {
        return limitTimeType;
    }

    @Override
    public String getPercent() {
        return extPercent;
    }

    /**
     * 用立即到账的书币和书券文案替换备注中的 {0} 和 {1} 占位符
     */
    public String getRealRemark() {

        // A null remark yields an empty string rather than null, so the result can be displayed
        // directly.
        if (remark == null) {
            return "";
        }

        String tempRemark;
        // String.replace swaps every occurrence, and an empty or null amount string shows as 0.
        // Example: remark "{0} coins, {1} vouchers" with atOnceGetMoneyStr "600" and an empty
        // atOnceGetGiftStr gives "600 coins, 0 vouchers".
        if (TextUtils.isEmpty(atOnceGetMoneyStr)) {
            tempRemark = remark.replace("{0}", "0");
        } else {
            tempRemark = remark.replace("{0}", atOnceGetMoneyStr);
        }

        if (TextUtils.isEmpty(atOnceGetGiftStr)) {
            tempRemark = tempRemark.replace("{1}", "0");
        } else {
            tempRemark = tempRemark.replace("{1}", atOnceGetGiftStr);
        }
        return tempRemark;
    }

    /**
     * 优先返回 code 为 12 的关联商品 itemId，没有时返回自身 itemId
     */
    public String getReferItemId() {
        // A null or empty list, or one with no entry whose code is 12, falls back to this card's
        // own itemId. Otherwise the first matching entry wins, even if later entries also have
        // code 12.
        if (allItemIdList == null) {
            return itemId;
        }
        if (allItemIdList.isEmpty()) {
            return itemId;
        }
        for (ChargeItemOther chargeItemOther : allItemIdList) {
            if (chargeItemOther.code == 12) {
                return chargeItemOther.itemId;
            }
        }
        return itemId;
    }

    @Override
    public ThirdSealVo getSealData() {
        return clientThirdSeal;
    }

    @Override
    public StraightDownDto getStraightDown() {
        // Both getStraightDown and getTipStr are worked out by ActiveDataHelper from this card
        // rather than read from a field.
        return ActiveDataHelper.getStraightDown(this);
    }

    @Override
    public String getTipStr() {
        return ActiveDataHelper.getTipStr(this);
    }

    public boolean hasBuy(){
        // Reads buyStatus, not the deprecated hasBuy field. STATUS_NORMAL and
        // STATUS_PURCHASE_CANCEL both give false.
        return buyStatus == STATUS_PURCHASED;
    }

    @Override
    public boolean hasOriginPrice() {
        // Only a non-empty originalTitle counts as having an original price; originalTitleFloat is
        // not consulted.
        return !StringUtil.isEmpty(originalTitle);
    }

    @Override
    public boolean isTipNewStyle() {
        // Returns the stored flag directly, whereas StoreSvipDto asks ActiveDataHelper.
        return tipNewStyle;
    }

    @Override
    public boolean needExpose() {
        return needExpose;
    }

    @Override
    public boolean needReportToServer() {
        // Follows clientToPayReport, which defaults to true.
        return clientToPayReport;
    }

    @Override
    public ActiveData.IActive2 getActiveData2() {
        // The card itself serves as the IActive2 view, so no separate object is built.
        return this;
    }
}
