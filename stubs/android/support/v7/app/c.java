// Stand-in for the support library's activity base (ProGuard name android.support.v7.app.c);
// hands on to android.app.Activity and its android.app.FragmentManager.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.a.n;

public class c extends Activity {

    public n f() {
        return new n(getFragmentManager());
    }
}
