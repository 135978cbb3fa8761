package com.google.android.gms.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import java.io.File;

public final class ll {

    /**
     * Builds and starts a request queue whose disk cache lives in a "volley" folder under the app
     * cache directory.
     */
    public static ato a(Context context, lg httpStackOrNull) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        lg httpStack;
        // Kept as the user agent if the package lookup below fails.
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            // Capacity 12 leaves room for the "/" plus the digits of an int version code, for
            // example "com.x.app/42".
            userAgent = new StringBuilder(packageName.length() + 12).append(packageName).append("/").append(
                    context.getPackageManager().getPackageInfo(packageName, 0).versionCode).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The given stack is not used; a default one is always built.
        httpStack = Build.VERSION.SDK_INT >= 9 ? new lh() :
                new jl(AndroidHttpClient.newInstance(userAgent));
        // The queue must be started before it is handed out, so a() runs before the return.
        ce basicNetwork = new ce(httpStack);
        ato queue = new ato(new fh(cacheDir), basicNetwork);
        queue.a();
        return queue;
    }
}
