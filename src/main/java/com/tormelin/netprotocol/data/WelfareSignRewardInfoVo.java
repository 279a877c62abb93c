package com.tormelin.netprotocol.data;

/** A reward: rType 0 a single reward, 1 a pack (numStr unitStr). */
public class WelfareSignRewardInfoVo {
    public String title;
    public String img;
    public int rType;
    public String numStr;
    public String unitStr;

    public WelfareSignRewardInfoVo() {
    }

    public WelfareSignRewardInfoVo(String title, String img) {
        this.title = title;
        this.img = img;
    }
}
