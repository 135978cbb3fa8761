// Stand-in for the support library's dialog fragment base (ProGuard name android.support.v4.a.h);
// hands on to android.app.Fragment (through android.support.v4.app.Fragment) and a full-screen android.app.Dialog.
package android.support.v4.a;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class h extends Fragment {
    private Dialog dialog;

    /** Adds this fragment without a container; its view is shown in a full-screen dialog. */
    public void a(s transaction, String tag) {
        transaction.a(this, tag).b();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                b();
            }
        });
        dialog.show();
    }

    /** Dismisses the dialog and removes the fragment. */
    public void b() {
        dialog.dismiss();
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dialog.dismiss();
    }
}
