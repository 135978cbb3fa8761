/*
 * Each callback writes one info-level log line under the SCREENSHOT_AC tag and changes no app
 * state.
 */
package com.weldanor.screenshotlite.listeners;

import android.util.Log;

import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.listeners.TMAdListener;

/**
 * Logs what Tapdaq reports about an interstitial or video ad.
 */
public class TapdaqAdListener extends TMAdListener
{
    public TapdaqAdListener()
    {
    }

    @Override
    public void didLoad()
    {
        Log.i("SCREENSHOT_AC", "Tapdaq ad loaded");
    }

    @Override
    public void didFailToLoad(TMAdError error)
    {
        // Only the failure line carries data: the error's code and message, joined by a space.
        Log.i("SCREENSHOT_AC", "Tapdaq ad failed to load: " + error.getErrorCode() + " " + error.getErrorMessage());
    }

    @Override
    public void didDisplay()
    {
        Log.i("SCREENSHOT_AC", "Tapdaq ad displayed");
    }

    @Override
    public void didClose()
    {
        Log.i("SCREENSHOT_AC", "Tapdaq ad closed");
    }

    @Override
    public void didClick()
    {
        Log.i("SCREENSHOT_AC", "Tapdaq ad clicked");
    }
}
