// Stand-in for Google's internal copy of Volley's HTTP stack type (ProGuard name com.google.android.gms.internal.lg);
// it is Volley's own HttpStack.
package com.google.android.gms.internal;

import com.android.volley.toolbox.HttpStack;

public interface lg extends HttpStack {
}
