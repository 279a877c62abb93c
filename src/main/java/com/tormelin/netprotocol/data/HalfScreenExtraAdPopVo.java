package com.tormelin.netprotocol.data;

/**
 * The watch-ad-to-unlock pop: its texts, the button (text, tip under it, the ad or browse action it
 * runs) and its kind (popType 1: browse a page for browsingSeconds instead of an ad).
 */
public class HalfScreenExtraAdPopVo {
    public String title;
    public String subTitle;
    public String content;
    public String btnText = "";
    public String tip;
    public String btnNdaction;
    public String sensorsData;
    public int popType;
    public int browsingSeconds;
    public String extraParam;
}
