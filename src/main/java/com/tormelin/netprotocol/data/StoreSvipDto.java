/*
 * Describes one VIP or SVIP membership offer from the store, carrying prices, button and subtitle
 * text, related charge items, tracking strings and a limited-time popup. It offers these to shared
 * recharge code through the same ActiveData, exposure and seal interfaces as CardInfo. Some of the
 * answers are passed on to ActiveDataHelper and ExposureTypeHelper. isSvip separates the two
 * membership kinds by shopItem, and getReferItemId picks which item id to refer to.
 */
package com.tormelin.netprotocol.data;

import com.alibaba.fastjson.annotation.JSONField;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.recharge.ActiveDataHelper;
import com.tormelin.recharge.ExposureTypeHelper;

import java.util.List;

public class StoreSvipDto extends AbsMoneyPrice implements ActiveData.IActive, ActiveData.IActive2, ActiveData.TopGroupData, ISealData {

    // vip
    public static final String SHOP_TYPE_VIP = "850";

    // chargeType 0 普通充值
    public static final int CHARGE_TYPE_NORMAL = 0; // 0、普通充值
    public static final int CHARGE_TYPE_FIRST_TRIAL = 2; // 2、首充体验卡

    public boolean isDefault = false;

    // 希望客户端也上报支付（订阅类）
    public boolean clientToPayReport = true;
    public boolean clientIsHide = false;

    public long id;
    public String title;
    public String cornerMark;
    public ActiveData activeData;
    public String ruleText;
    public String itemId;
    public String shopItem;
    public int code;
    public int price;
    public String btnText;
    public String subTitle;

    /**
     * Maps the JSON key AllItemIdList, which differs from the Java field name.
     */
    @JSONField(name = "AllItemIdList")
    public List<SvipChargeInfoDto> allItems;

    public String trackPosition;
    public int svipType;
    public String sensorsData;
    public String eleSensorsData;
    public String rechargeSensorsData;

    /**
     * 正常价格的文案
     */
    public String originalTitle;

    public String customData;
    public String sendId;

    // 购买成功后跳转地址
    public String link;
    // 会员有效期 天数
    public int days;

    /**
     * 正常价格的文案（浮点类型值）
     */
    public float originalTitleFloat;

    public int chargeType;
    public boolean btnTextIsPrice;
    public boolean subTitleIsPrice;
    public float priceTitleFloat;
    // 接口用 收银台信息
    public ThirdPayInfo toPayInfo;

    // 用于计算的实际支付价格
    public int actualPrice;
    // 限时类型
    public int limitTimeType;
    // 限时弹窗
    public LimitTimePopVo limitTimePop;
    public int cardValidityType;
    public int actLeftTime;
    public boolean needExpose;
    public String costKey;
    public String exposureData;

    // 本地化副标题
    public String localizedSubTitle;

    // 第三方用语控制
    public ThirdSealVo clientThirdSeal;

    /**
     * Copies the base class's fields through super(src), then this class's fields. Lists and
     * nested objects such as allItems, activeData, toPayInfo and limitTimePop are shared
     * references between source and copy. A null src leaves the declared defaults: isDefault and
     * clientIsHide false, clientToPayReport true.
     */
    public StoreSvipDto(StoreSvipDto src) {
        super(src);
        if (src == null) {
            return;
        }

        id = src.id;
        title = src.title;
        cornerMark = src.cornerMark;
        activeData = src.activeData;
        ruleText = src.ruleText;
        itemId = src.itemId;
        shopItem = src.shopItem;
        code = src.code;
        price = src.price;
        btnText = src.btnText;
        subTitle = src.subTitle;
        allItems = src.allItems;
        trackPosition = src.trackPosition;
        svipType = src.svipType;
        sensorsData = src.sensorsData;
        eleSensorsData = src.eleSensorsData;
        rechargeSensorsData = src.rechargeSensorsData;
        originalTitle = src.originalTitle;
        customData = src.customData;
        sendId = src.sendId;
        link = src.link;
        days = src.days;
        originalTitleFloat = src.originalTitleFloat;
        chargeType = src.chargeType;
        btnTextIsPrice = src.btnTextIsPrice;
        subTitleIsPrice = src.subTitleIsPrice;
        priceTitleFloat = src.priceTitleFloat;
        toPayInfo = src.toPayInfo;
        actualPrice = src.actualPrice;
        limitTimeType = src.limitTimeType;
        limitTimePop = src.limitTimePop;
        isDefault = src.isDefault;
        cardValidityType = src.cardValidityType;
        exposureData = src.exposureData;
        localizedSubTitle = src.localizedSubTitle;

        clientThirdSeal = src.clientThirdSeal;
        clientToPayReport = src.clientToPayReport;
        clientIsHide = src.clientIsHide;
    }

    @Override
    public void clearExposureData() {
        // Resets this class's field first, then the base class's exposure state.
        exposureData = null;
        super.clearExposureData();
    }

    @Override
    public void clearLimitPop(){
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
        // Computed by ExposureTypeHelper from this offer rather than stored.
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
        // This type has no percent field, so it always reports an empty string.
        return "";
    }

    public String getReferItemId() {
        // Null or empty allItems, or no entry with code 12, falls back to itemId. Otherwise the
        // first code-12 entry's itemId is returned.
        if (allItems == null) {
            return itemId;
        }
        if (allItems.isEmpty()) {
            return itemId;
        }
        for (SvipChargeInfoDto SvipChargeInfo : allItems) {
            if (SvipChargeInfo.code == 12) {
                return SvipChargeInfo.itemId;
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
        return ActiveDataHelper.getStraightDown(this);
    }

    @Override
    public String getTipStr() {
        return ActiveDataHelper.getTipStr(this);
    }

    @Override
    public boolean hasOriginPrice() {
        return !StringUtil.isEmpty(originalTitle);
    }

    public boolean isSvip() {
        // Calling equals on the constant means a null shopItem gives true with no
        // NullPointerException. Only "850" gives false; for example, "851" gives true.
        return !SHOP_TYPE_VIP.equals(shopItem);
    }

    @Override
    public boolean isTipNewStyle() {
        // Unlike CardInfo, the flag is derived by ActiveDataHelper from this offer instead of a
        // stored field.
        return ActiveDataHelper.isTipNewStyle(this);
    }

    @Override
    public boolean needExpose() {
        return needExpose;
    }

    @Override
    public boolean needReportToServer() {
        // Follows clientToPayReport, true by default.
        return clientToPayReport;
    }

    /**
     * Leaves every field at its declared default.
     */
    public StoreSvipDto() {}

    @Override
    public ActiveData.IActive2 getActiveData2() {
        // Returns itself as the IActive2 view.
        return this;
    }
}
