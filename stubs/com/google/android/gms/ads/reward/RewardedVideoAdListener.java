/* Stand-in for Google Mobile Ads' rewarded video listener: told when a shown ad rewards. */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    /**
     * No RewardItem argument here, unlike the SDK's onRewarded(RewardItem).
     */
    void onRewarded();
}
