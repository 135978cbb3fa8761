// Stand-in for Google's internal copy of Volley's disk cache (ProGuard name com.google.android.gms.internal.fh);
// hands on to Volley's DiskBasedCache.
package com.google.android.gms.internal;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

public class fh extends DiskBasedCache {

    public fh(File rootDirectory) {
        super(rootDirectory);
    }
}
