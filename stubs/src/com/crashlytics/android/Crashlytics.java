package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/** Stand-in for Crashlytics (not served here): what it would report goes to the Android log. The README names it. */
public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
