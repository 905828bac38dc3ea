// Stand-in for the Google Mobile Ads SDK (not served by any registry here): no ad service is rebuilt;
// reward listener (never called: no reward is granted).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
