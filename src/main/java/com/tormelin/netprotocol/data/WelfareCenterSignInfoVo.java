package com.tormelin.netprotocol.data;

import java.util.ArrayList;

/** The sign-in module: the week's days, today's state and the button. */
public class WelfareCenterSignInfoVo {
    public int signId;
    public String title;
    public String subTitle;
    public boolean hasSignToday;
    /** Missed days may be made up (the subtitle opens the make-up list). */
    public boolean hasReSign;
    public WelfareCenterBtnInfoVo btnInfo;
    public ArrayList<DateInfo> dateInfos = new ArrayList<>();
    /** Rewards granted automatically on opening the page. */
    public ArrayList<WelfareSignRewardInfoVo> autoCheckInRewardList;
    public WelfareSignGetRewardDataVo signGetReward;
    public WelfareFullSignRewardInfoVo fullSignRewardInfo;
    /** The task a watch-ad button (btnType 3) claims. */
    public int taskId;
    public int taskType;
    public String sensorsData;

    public static class DateInfo {
        public String title;
        public boolean isToday;
        public boolean hasSign;
        public ArrayList<WelfareSignRewardInfoVo> rewardList = new ArrayList<>();
    }
}
