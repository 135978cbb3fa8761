/*
 * Writes an info-level line under the SCREENSHOT_AC tag for success or failure; on failure the
 * line holds the error's code and message, and nothing else happens.
 */
package com.weldanor.screenshotlite.listeners;

import android.util.Log;

import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.listeners.TMInitListener;

/**
 * Logs whether Tapdaq finished initialising.
 */
public class TapdaqInitListener extends TMInitListener
{
    public TapdaqInitListener()
    {
    }

    @Override
    public void didInitialise()
    {
        Log.i("SCREENSHOT_AC", "Tapdaq initialised");
    }

    @Override
    public void didFailToInitialise(TMAdError error)
    {
        Log.i("SCREENSHOT_AC", "Tapdaq failed to initialise: " + error.getErrorCode() + " " + error.getErrorMessage());
    }
}
