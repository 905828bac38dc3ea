// Stand-in for the Google Mobile Ads SDK (not served by any registry here): no ad service is rebuilt;
// banner events, all empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClosed() {
    }
}
