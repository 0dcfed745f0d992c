// Stand-in for the Google Mobile Ads reward of a rewarded video.
package com.google.android.gms.ads.reward;

/**
 * No getType or getAmount here, unlike the SDK.
 */
public interface RewardItem {
}
