// Stand-in for the support library's fragment base (android.support.v4.app.Fragment);
// hands on to android.app.Fragment.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.c;

public class Fragment extends android.app.Fragment {

    public c l() {
        return (c) getActivity();
    }

    public Context k() {
        return getContext();
    }

    public Resources m() {
        return getResources();
    }

    public Bundle i() {
        return getArguments();
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public String a(int resId) {
        return getString(resId);
    }

    /** Activity result; called from onActivityResult. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        a(requestCode, resultCode, data);
    }

    /** Called from onStart. */
    public void t() {
    }

    /** Called from onResume. */
    public void u() {
    }

    /** Called from onDestroy. */
    public void v() {
    }

    @Override
    public void onStart() {
        super.onStart();
        t();
    }

    @Override
    public void onResume() {
        super.onResume();
        u();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        v();
    }
}
