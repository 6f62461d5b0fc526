package com.garrevik.app.horse.wallpapers;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: it writes each event to the log.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }

    public static void logEvent(String category, String action) {
        Log.i(TAG, category + " / " + action);
    }
}
