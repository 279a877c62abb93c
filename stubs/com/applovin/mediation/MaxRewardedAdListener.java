// Stand-in for the AppLovin MAX SDK (not served): a rewarded ad's events, with the reward.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
