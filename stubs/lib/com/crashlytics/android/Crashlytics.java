/*
 * Stand-in for Crashlytics. Its crash-report service can't be had here (no registry serves the SDK
 * and its servers are out of reach), so reported exceptions go to the log.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * The crash-report kit handed to Fabric.with. It carries Answers.
 */
public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    /**
     * Logs a caught exception with its stack trace.
     */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}
