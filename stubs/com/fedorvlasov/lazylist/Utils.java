package com.fedorvlasov.lazylist;

import android.app.PendingIntent;

/** Stand-in for the lazy-list helper (not served by a package registry here): PendingIntent flags. */
public class Utils {

    public static int getPendingIntentFlag() {
        return PendingIntent.FLAG_IMMUTABLE;
    }

    public static int getCurrentPendingIntentFlag() {
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }
}
