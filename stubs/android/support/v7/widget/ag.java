// Stand-in for the support library's default item animator (ProGuard name android.support.v7.widget.ag);
// the stand-in RecyclerView does not animate, so it holds nothing.
package android.support.v7.widget;

public class ag extends RecyclerView.ItemAnimator {

    public ag() {
    }
}
