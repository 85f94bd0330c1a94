// Stand-in for the ad service's listener: InterstitialAd calls onAdClosed when its ad is closed.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
