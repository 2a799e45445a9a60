/*
 * Keeps only each event name's latest params, whereas Firebase logs every event.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Analytics: keeps the events it is handed, by name, and the user
 * properties.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    public final Map<String, Bundle> events = new LinkedHashMap<>();
    public final Map<String, String> userProperties = new HashMap<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.put(name, params);
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}
