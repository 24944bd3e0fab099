// Stand-in for the app's analytics core (its internal log): writes to android.util.Log.
package com.ibm.eo.util;

import android.util.Log;

public final class LogInternal {
    private static final String TAG = "LogInternal";

    private LogInternal() {
    }

    public static void log(final String message, final int level) {
        Log.println(level, TAG, message);
    }

    public static void logException(final String module, final Throwable throwable, final String details) {
        Log.e(TAG, module + ": " + details, throwable);
    }
}
