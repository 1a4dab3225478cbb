package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics, which can't start here (it needs the google-services build
 * plugin and reports only to Google's servers): keeps the collection switch and sends nothing.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
