// Stand-in for com.utility.DebugLog of the app maker's utility library (served by no registry):
// logs through android.util.Log.
package com.utility;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void logd(String message) {
        Log.d(TAG, message);
    }

    public static void loge(Object message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Logs the throwable's message with its stack trace.
     */
    public static void loge(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
