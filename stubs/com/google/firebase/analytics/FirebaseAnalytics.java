package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not served here: it writes each event and its
 * parameters to the log under the tag "FirebaseAnalytics".
 */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        // Only logs here; the real class records the event for the analytics service.
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
