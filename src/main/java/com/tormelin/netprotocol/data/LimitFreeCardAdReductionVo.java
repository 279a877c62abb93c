package com.tormelin.netprotocol.data;

import java.io.Serializable;

/**
 * A limited free card earned by watching videos: how many are needed and watched, whether it can be
 * claimed now (freeReceive), the video's link (an nd action showing the reward ad), the card's
 * link and tracking data.
 */
public class LimitFreeCardAdReductionVo implements Serializable {
    public String title;
    public int cardType;
    public int videoCount;
    public int watchedVideoCount;
    public boolean freeReceive;
    public String videoLink;
    public String cardLink;
    public String sensorsData;
}
