package com.tormelin.netprotocol.data;

/** The welfare centre's header: the user's coins, gifts and points, the skin and the rules. */
public class WelfarePageHeaderVo {
    public int coin;
    public int gift;
    public int point;
    public String coinNdAction;
    public String giftNdAction;
    public String pointNdAction;
    /** When the points expire (ms since the epoch); 0 for no countdown. */
    public long countDownEndTime;
    /** 0 light skin, 1 dark. */
    public int subjectColor;
    public String backgroundImage;
    /** The rules shown by the "?" icon. */
    public String content;
    public String sensorsData;
    /** The gift auto-exchange notice. */
    public String lastExchangeText;
    public String nextExchangeText;
    public String popupButtonText;
    public String exchangePopupContent;
}
