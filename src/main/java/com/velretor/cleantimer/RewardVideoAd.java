/*
 * Starts loading a rewarded video ad as soon as it is constructed, using the Google Mobile Ads
 * load call with a freshly built default request. The constructor also prepares a visible
 * indeterminate progress bar drawn by a rotating-plane spinner sprite. The load result arrives
 * asynchronously through the callback rather than as a return value.
 */
package com.velretor.cleantimer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.RotatingPlane;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardVideoAd {
    private AdRequest adRequest;
    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;
    private ProgressBar progressDialog;

    public RewardVideoAd(Context context, Activity activity){

        progressDialog = new ProgressBar(context);
        Sprite cubeGrid = new RotatingPlane();
        progressDialog.setIndeterminateDrawable(cubeGrid);
        progressDialog.setVisibility(View.VISIBLE);
        // Usar AdRequest. Builder para crear un objeto AdRequest.
        adRequest = new AdRequest.Builder().build();

        // The load call returns at once; the outcome is delivered later to exactly one of the two
        // callback methods below.
        RewardedAd.load(context, "", adRequest, new RewardedAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);

            }
        });
    }
}
