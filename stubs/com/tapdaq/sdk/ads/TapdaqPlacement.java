// Stand-in for Tapdaq's placement (com.tapdaq.sdk.ads.TapdaqPlacement): a placement tag.
package com.tapdaq.sdk.ads;

public class TapdaqPlacement {

    private final String tag;

    public TapdaqPlacement(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
