// Stand-in for Tapdaq's configuration (com.tapdaq.sdk.TapdaqConfig); holds the placements it is given.
package com.tapdaq.sdk;

import android.content.Context;

import com.tapdaq.sdk.ads.TapdaqPlacement;

public class TapdaqConfig {

    private TapdaqPlacement[] placements = new TapdaqPlacement[0];

    public TapdaqConfig(Context context) {
    }

    public TapdaqConfig withPlacementTagSupport(TapdaqPlacement... placements) {
        this.placements = placements;
        return this;
    }
}
