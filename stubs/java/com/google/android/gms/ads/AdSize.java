// Stand-in for the Google Mobile Ads SDK (not served by any registry here): no ad service is rebuilt;
// a banner size type (nothing is ever laid out for it).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
