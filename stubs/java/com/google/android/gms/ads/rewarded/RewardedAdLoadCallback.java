// Stand-in for the Google Mobile Ads SDK (not served by any registry here): no ad service is rebuilt;
// rewarded load results, both empty by default.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
