package com.google.firebase.messaging;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging, which can't start here (it needs the google-services
 * build plugin and talks only to Google's servers): issues this install's token once, keeps it in
 * the application's preferences and hands it out as a completed Task.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String PREFS = "firebase_messaging";
    private static final String KEY_TOKEN = "token";

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        try {
            SharedPreferences prefs = currentApplication().getSharedPreferences(PREFS, 0);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_TOKEN, token).apply();
            }
            return Tasks.forResult(token);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Firebase finds the application through its own content provider; this asks the framework. */
    private static Application currentApplication() throws Exception {
        return (Application) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
    }
}
