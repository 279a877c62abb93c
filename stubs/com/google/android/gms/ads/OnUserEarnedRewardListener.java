// Stand-in for Google Mobile Ads (not served): told that the user earned a rewarded ad's reward;
// the stand-in calls it only when a test calls AdsStandIn.reward.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
