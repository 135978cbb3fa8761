// Stand-in for ironSource's logger (com.ironsource.base.logging.Logger); hands on to android.util.Log.
package com.ironsource.base.logging;

import android.util.Log;

public class Logger {

    private static Logger instance;

    private Logger() {
    }

    public static synchronized Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public void log(ErrorCategory.Origin origin, String message, int level) {
        Log.i("ironSource", origin + " (level " + level + "): " + message);
    }
}
