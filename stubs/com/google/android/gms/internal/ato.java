// Stand-in for Google's internal copy of Volley's request queue (ProGuard name com.google.android.gms.internal.ato);
// hands on to Volley's RequestQueue.
package com.google.android.gms.internal;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;

public class ato extends RequestQueue {

    public ato(Cache cache, Network network) {
        super(cache, network);
    }

    public void a() {
        start();
    }
}
