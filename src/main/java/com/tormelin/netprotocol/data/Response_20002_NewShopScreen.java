package com.tormelin.netprotocol.data;

import com.tormelin.netprotocol.ProtocolData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The shop shown on a charged chapter's pay panel (part of a 20002 "not enough coins" reply): the
 * ways to pay, coin bundles, daily-bonus packages, offer cards, the SVIP row, the activity zone
 * and the sub modules (page style 2).
 */
public class Response_20002_NewShopScreen implements Serializable {
    /** 1: offer cards in a pager; 2: the newer style with sub modules. */
    public int pageStyle;
    /** The newer style of pay-way tabs (page style 2 only). */
    public boolean thirdNewStyle;
    public ArrayList<ThirdPayInfo> payInfoList;
    public ArrayList<ChargeItem_3707> items;
    public ArrayList<ChargeBonus> chargeBonusList;
    /** Offer cards (page style 1). */
    public ArrayList<CardInfo> newChargeBonusList;
    public StoreSvipDto svipItem;
    public ArrayList<SubscribeModule> subscribeModuleList;
    public ProtocolData.ActZoneInfo zoneInfo;
    /** Whether the "more charge" entry (the coin shop) is offered. */
    public boolean shopEntranceIsShow;
    /** Sent with each purchase started from the panel. */
    public String paySource;
    public String thirdSensorsData;
}
