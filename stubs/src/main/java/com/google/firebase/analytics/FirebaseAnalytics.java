/*
 * Stand-in for Firebase Analytics, which is served in no form that runs here. It keeps the logged
 * events in memory, where they can be read back, instead of reporting them to Google.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    /**
     * One logged event: its name and its parameters.
     */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private static final List<Event> events = new ArrayList<>();

    private boolean enabled = true;
    private long minimumSessionDuration;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMinimumSessionDuration(long milliseconds) {
        minimumSessionDuration = milliseconds;
    }

    public void logEvent(String name, Bundle params) {
        if (!enabled)
            return;
        synchronized (events) {
            events.add(new Event(name, params == null ? new Bundle() : new Bundle(params)));
        }
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }

    /**
     * The events logged so far in this process, oldest first.
     */
    public static List<Event> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
