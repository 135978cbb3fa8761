// Stand-in for Google Mobile Ads' entry point (com.google.android.gms.ads.MobileAds); no network, only logs the call.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "initialize: " + applicationId);
    }
}
