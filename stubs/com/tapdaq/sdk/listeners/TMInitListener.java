// Stand-in for Tapdaq's init listener base (com.tapdaq.sdk.listeners.TMInitListener); callbacks are empty by default.
package com.tapdaq.sdk.listeners;

import com.tapdaq.sdk.common.TMAdError;

public class TMInitListener {

    public void didInitialise() {
    }

    public void didFailToInitialise(TMAdError error) {
    }
}
