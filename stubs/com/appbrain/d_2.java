// Stand-in for AppBrain's SDK entry point (ProGuard name com.appbrain.d_2); no network, only logs the calls.
package com.appbrain;

import android.content.Context;
import android.util.Log;

public final class d_2 {

    private d_2() {
    }

    public static void a(Context context) {
        Log.i("AppBrain", "init");
    }

    public static void a(String testDeviceId) {
        Log.i("AppBrain", "test device: " + testDeviceId);
    }
}
