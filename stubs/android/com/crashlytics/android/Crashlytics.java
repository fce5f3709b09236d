/*
 * Stand-in for the Crashlytics crash-reporting library, which no package registry serves.
 * It reports nothing anywhere: start only logs that crash reporting was asked for.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {

    public static void start(Context context) {
        Log.i("Crashlytics", "crash reporting started for " + context.getPackageName());
    }

    private Crashlytics() {
    }
}
