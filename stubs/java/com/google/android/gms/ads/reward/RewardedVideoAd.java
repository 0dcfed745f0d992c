// Stand-in for the Google Mobile Ads rewarded video: nothing loads, so it is never shown.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    public void loadAd(String adUnitId, AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }

    public void show() {
    }

    /** Nothing was loaded, so there is nothing to release. */
    public void destroy(Context context) {
    }
}
