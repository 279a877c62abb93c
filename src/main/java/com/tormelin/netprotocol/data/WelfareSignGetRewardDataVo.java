package com.tormelin.netprotocol.data;

import java.util.ArrayList;

/** A reward list to obtain (make-up signing or full signing): its button link, and whether it was got. */
public class WelfareSignGetRewardDataVo {
    public String title;
    public String subTitle;
    public ArrayList<WelfareSignRewardInfoVo> rewardList = new ArrayList<>();
    public String btnText;
    public String btnLink;
    public boolean hasGet;
}
