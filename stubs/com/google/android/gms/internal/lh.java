// Stand-in for Google's internal copy of Volley's URL-connection stack (ProGuard name com.google.android.gms.internal.lh);
// hands on to Volley's HurlStack.
package com.google.android.gms.internal;

import com.android.volley.toolbox.HurlStack;

public class lh extends HurlStack implements lg {
}
