// Stand-in for Google's internal copy of Volley's network (ProGuard name com.google.android.gms.internal.ce);
// hands on to Volley's BasicNetwork.
package com.google.android.gms.internal;

import com.android.volley.toolbox.BasicNetwork;

public class ce extends BasicNetwork {

    public ce(lg httpStack) {
        super(httpStack);
    }
}
