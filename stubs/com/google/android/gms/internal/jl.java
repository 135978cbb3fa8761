// Stand-in for Google's internal copy of Volley's Apache-client stack (ProGuard name com.google.android.gms.internal.jl);
// hands on to Volley's HttpClientStack.
package com.google.android.gms.internal;

import com.android.volley.toolbox.HttpClientStack;

import org.apache.http.client.HttpClient;

public class jl extends HttpClientStack implements lg {

    public jl(HttpClient client) {
        super(client);
    }
}
