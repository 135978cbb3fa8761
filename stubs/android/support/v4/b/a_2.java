// Stand-in for the support library's ContextCompat under its ProGuard name (android.support.v4.b.a);
// hands on to android.content.Context.
package android.support.v4.b;

import android.content.Context;

public class a_2 {

    /** Context.getColor. */
    public static int c(Context context, int id) {
        return context.getColor(id);
    }
}
