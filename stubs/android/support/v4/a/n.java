// Stand-in for the support library's fragment manager (ProGuard name android.support.v4.a.n);
// hands on to android.app.FragmentManager.
package android.support.v4.a;

import android.app.FragmentManager;

public class n {
    private final FragmentManager manager;

    public n(FragmentManager manager) {
        this.manager = manager;
    }

    public s a() {
        return new s(manager.beginTransaction());
    }
}
