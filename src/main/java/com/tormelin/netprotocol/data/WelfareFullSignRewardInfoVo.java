package com.tormelin.netprotocol.data;

import java.util.ArrayList;

/** The reward for signing every day of the period. */
public class WelfareFullSignRewardInfoVo {
    public String title;
    public String desc;
    public ArrayList<WelfareSignRewardInfoVo> rewards = new ArrayList<>();
    public String btnText;
    public String btnLink;
    public boolean hasGet;
}
