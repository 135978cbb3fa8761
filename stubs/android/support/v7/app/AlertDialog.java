// Stand-in for the support library's AlertDialog (android.support.v7.app.AlertDialog);
// hands on to android.app.AlertDialog.Builder.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog {

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context, int themeResId) {
            builder = new android.app.AlertDialog.Builder(context, themeResId);
        }

        /** Title. */
        public Builder a(String title) {
            builder.setTitle(title);
            return this;
        }

        /** Content view. */
        public Builder b(View view) {
            builder.setView(view);
            return this;
        }

        /** Positive button. */
        public Builder a(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** Negative button. */
        public Builder a(int textResId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textResId, listener);
            return this;
        }

        /** Creates and shows the dialog. */
        public android.app.AlertDialog c() {
            return builder.show();
        }
    }
}
