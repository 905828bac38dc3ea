// Stand-in for the Google Mobile Ads SDK (not served by any registry here): no ad service is rebuilt;
// a reward's amount and type.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
