/*
 * Holds one ad entry as parsed from the protocol: watch counts, timers, title lines, the ad unit
 * id and tracking strings. Its only behaviour is the copy constructor, and the no-argument
 * constructor also goes through it by passing null, so an empty instance keeps the declared field
 * defaults.
 */
package com.tormelin.netprotocol.data;

/**
 * 广告信息
 */
public class AdmobAdDto20018 {
    public static final int SHOW_TYPE_POINT = 2;
    // 浏览三页广告
    public static final int SHOW_TYPE_BROWSE_THIRD_PAGE = 3;

    public int guideSeconds;
    // 广告样式
    public int showType;
    // 广告类型
    public int adShowType;
    public int adType;
    public int awardType;
    // 已看次数,默认为0
    public int currentWatchNum;
    // 唯一性主键
    public int id;
    // 最大可看次数
    public int maxWatchNum;

    public String titleFirstLine;

    public String titleSecondLine;

    public String trackPosition;

    // 对应admob后台的unitId
    public String unitID;

    public String ndactionLink;
    public int browsingSeconds;
    // 是否可观看
    public boolean watchable = true;
    // 额外参数
    public String extraParam;

    public String browsingText;

    /**
     * 自己打点数据
     */
    public String sensorsData;

    /**
     * Passing null makes the copy constructor return at once, so watchable stays true and every
     * other field keeps its zero value.
     */
    public AdmobAdDto20018() {
        this(null);
    }

    /**
     * Copies each field by assignment; the string fields are immutable, so source and copy cannot
     * change each other afterwards.
     */
    public AdmobAdDto20018(AdmobAdDto20018 src) {
        if (src == null) {
            return;
        }

        guideSeconds = src.guideSeconds;
        adShowType = src.adShowType;
        adType = src.adType;
        awardType = src.awardType;
        currentWatchNum = src.currentWatchNum;
        id = src.id;
        maxWatchNum = src.maxWatchNum;
        ndactionLink = src.ndactionLink;
        sensorsData = src.sensorsData;
        showType = src.showType;
        titleFirstLine = src.titleFirstLine;
        titleSecondLine = src.titleSecondLine;
        trackPosition = src.trackPosition;
        unitID = src.unitID;
        watchable = src.watchable;
        extraParam = src.extraParam;
        browsingSeconds = src.browsingSeconds;
        browsingText = src.browsingText;
    }
}
