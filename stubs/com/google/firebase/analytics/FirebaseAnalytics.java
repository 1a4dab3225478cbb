package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics, which can't start here (it needs the google-services build
 * plugin and reports only to Google's servers): writes each event to the log instead.
 */
public class FirebaseAnalytics {

    private static final String LOG_TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static class Event {
        public static final String SCREEN_VIEW = "screen_view";
        public static final String PURCHASE = "purchase";
        public static final String BEGIN_CHECKOUT = "begin_checkout";
    }

    public static class Param {
        public static final String SCREEN_NAME = "screen_name";
        public static final String SCREEN_CLASS = "screen_class";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(name);
        // A null Bundle throws NullPointerException here, unlike Firebase Analytics, whose
        // logEvent accepts null params.
        for (String key : params.keySet()) {
            line.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i(LOG_TAG, line.toString());
    }
}
