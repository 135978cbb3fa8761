// Stand-in for the support library's GridLayoutManager (android.support.v7.widget.GridLayoutManager);
// only carries the span count, which the stand-in RecyclerView lays its grid out by.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }
}
