// Stand-in for AppBrain's interstitial builder (ProGuard name com.appbrain.h_2); no network, no UI: preloading marks it
// ready, showing a preloaded one records and logs it.
package com.appbrain;

import android.content.Context;
import android.util.Log;

public final class h_2 {

    private a_2 adId;
    private boolean preloaded;

    private h_2() {
    }

    public static h_2 a() {
        return new h_2();
    }

    public h_2 a(a_2 adId) {
        this.adId = adId;
        return this;
    }

    public h_2 a(Context context) {
        preloaded = true;
        return this;
    }

    public boolean b(Context context) {
        if (!preloaded) {
            return false;
        }
        Log.i("AppBrain", "interstitial shown, ad id " + adId);
        return true;
    }
}
