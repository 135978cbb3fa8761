/*
 * Receives a broadcast carrying the screen-capture permission result and keeps it in static
 * fields. When the broadcast has an "intent" extra, the nested Intent, requestCode and resultCode
 * are stored for ScreenshotService to use when a capture starts. A broadcast without that extra
 * leaves the earlier values unchanged.
 */
package com.weldanor.screenshotlite.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenshotBroadcastReceiver extends BroadcastReceiver {
    public static int resultCode = 0;
    public static int requestCode = 0;
    /**
     * Stays null until a broadcast with the extra arrives; ScreenshotService shows an error toast
     * instead of capturing while it is null.
     */
    public static Intent savedIntent = null;


    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.hasExtra("intent")) {
            Log.i("SCREENSHOT_BROADCAST", "No Extra in Intent");
        } else {
            // Each such broadcast overwrites the earlier values; a missing int extra reads as 0.
            savedIntent = (Intent) intent.getExtras().get("intent");
            requestCode = intent.getExtras().getInt("requestCode");
            resultCode = intent.getExtras().getInt("resultCode");
            Log.i("SCREENSHOT_BROADCAST", "Intent Data" + savedIntent);
            Log.i("SCREENSHOT_BROADCAST", "requestCode" + requestCode);
            Log.i("SCREENSHOT_BROADCAST", "resultCode" + resultCode);

        }

    }
}
