package com.tormelin.netprotocol.data;

import java.util.ArrayList;

/**
 * The answer to a task claim (5307) or a browse report (5231): dataType 1 failed, 2 rewards got,
 * 3/4 a step result to show (4 with the watch icon).
 */
public class GetTaskRewardVo {
    public int taskId;
    public int taskType;
    public int dataType;
    public Long gameId;
    public RewardPopup rewardPopup;

    public static class RewardPopup {
        public String title;
        public String tipText;
        /** 1: the button opens a page to browse (adHref), otherwise it shows an ad. */
        public int adsType;
        public String btnText;
        public String adHref;
        public String sensorsData;
        /** For adsType 1: seconds the page must be browsed, and of the guide before it. */
        public int browsingSeconds;
        public int guideSeconds;
        public ArrayList<TaskRewardVo> rewards = new ArrayList<>();
    }
}
