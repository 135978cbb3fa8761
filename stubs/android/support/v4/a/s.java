// Stand-in for the support library's fragment transaction (ProGuard name android.support.v4.a.s);
// hands on to android.app.FragmentTransaction.
package android.support.v4.a;

import android.app.FragmentTransaction;
import android.support.v4.app.Fragment;

public class s {
    private final FragmentTransaction transaction;

    public s(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public s a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    public s a(int containerId, Fragment fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    public s b(int containerId, Fragment fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }

    public s a(Fragment fragment, String tag) {
        transaction.add(fragment, tag);
        return this;
    }

    public int b() {
        return transaction.commit();
    }
}
