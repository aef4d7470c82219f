// Stand-in for the netease error report (com.netease.report, not served). The report service is a
// host outside the app; reports go to the device log.
package com.netease.report;

import android.util.Log;

public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void report(String message) {
        Log.e(TAG, message);
    }

    public static void report(int type, String message, String url, String source) {
        Log.e(TAG, source + " [" + type + "] " + message + " url=" + url);
    }
}
