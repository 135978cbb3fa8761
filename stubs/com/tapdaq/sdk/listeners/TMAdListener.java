// Stand-in for Tapdaq's ad listener base (com.tapdaq.sdk.listeners.TMAdListener); callbacks are empty by default.
package com.tapdaq.sdk.listeners;

import com.tapdaq.sdk.common.TMAdError;

public class TMAdListener {

    public void didLoad() {
    }

    public void didFailToLoad(TMAdError error) {
    }

    public void didDisplay() {
    }

    public void didClose() {
    }

    public void didClick() {
    }
}
