/*
 * Stand-in for Google Mobile Ads' rewarded video ad (an ad service; its served SDK can't load an
 * ad here). No ad network is called: loadAd loads at once, and show() rewards the listener.
 */
package com.google.android.gms.ads.reward;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded = false;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Takes no ad unit id or AdRequest, unlike the SDK's loadAd(adUnitId, request).
     */
    public void loadAd() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            listener.onRewarded();
        }
    }
}
