package com.tormelin.netprotocol.data;

import java.io.Serializable;

/**
 * A sub module of the pay panel (page style 2), by style: 0 an offer card (newBonus), 1 a VIP item
 * (vip), 2 a banner, 3 a free card (cardFree), 4 an ad banner (admobAdBanner), 5 a free card earned
 * by watching videos (videoFreeCard).
 */
public class SubscribeModule implements Serializable {
    public int style;
    public CardInfo newBonus;
    public StoreSvipDto vip;
    public SubscribeModuleBanner banner;
    public CardFreeBearLimit cardFree;
    public AdmobAdDto20018 admobAdBanner;
    public LimitFreeCardAdReductionVo videoFreeCard;
}
