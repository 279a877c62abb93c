package com.tormelin.netprotocol.data;

/** A task's reward, as shown on the task. */
public class TaskRewardVo {
    public String img;
    public String rewardText;
}
