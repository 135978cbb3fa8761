// Stand-in for Google Mobile Ads' ad listener (com.google.android.gms.ads.AdListener); the stand-in ads call it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
