// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics); sends nothing, logs the screens the app reports.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Sends no analytics; setCurrentScreen only logs, unlike Firebase, which records the screen view.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i("FirebaseAnalytics", "setCurrentScreen: " + screenName + " (" + screenClassOverride + ")");
    }
}
