/*
 * Creates and starts a Volley request queue that caches responses on disk in a "volley" folder
 * under the context's cache directory. It picks the HTTP stack by platform level: HurlStack from
 * Gingerbread on, otherwise an HttpClientStack whose client carries a package-based user agent.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public final class ll {

    public static RequestQueue a(Context context, HttpStack httpStackOrNull) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        HttpStack httpStack;
        // Kept when the package lookup fails with NameNotFoundException.
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            // Gives "package/versionCode": com.example.app with version code 7 becomes
            // com.example.app/7. The 12 only presizes the builder.
            userAgent = new StringBuilder(packageName.length() + 12).append(packageName).append("/").append(
                    context.getPackageManager().getPackageInfo(packageName, 0).versionCode).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The given stack is not used; a default one is always built.
        httpStack = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? new HurlStack() :
                new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
        // The queue must be started before it is handed out, so start() runs before the return.
        BasicNetwork basicNetwork = new BasicNetwork(httpStack);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), basicNetwork);
        queue.start();
        return queue;
    }
}
