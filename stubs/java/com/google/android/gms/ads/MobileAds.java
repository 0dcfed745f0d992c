// Stand-in for the Google Mobile Ads SDK entry point: nothing is initialised or loaded.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Gives a new object per call; the SDK gives a singleton.
        return new RewardedVideoAd();
    }
}
