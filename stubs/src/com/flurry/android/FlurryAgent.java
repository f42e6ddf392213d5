/*
 * Stand-in for the Flurry analytics library (com.flurry.android.FlurryAgent), which is not available
 * here. Only the members the app calls; they record nothing and send nothing.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }
}
