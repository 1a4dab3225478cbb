/*
 * Thin static wrappers around three platform calls: reading a color from a GiftyActivity,
 * constructing a NotificationChannel, and registering a broadcast receiver with flags. Each method
 * passes its arguments straight through and returns the platform call's result unchanged.
 */
package lt.solderel.android.gifty;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

public final class ActivityApiHelper {

    public static int getColor(GiftyActivity giftyActivity, int colorId) {
        return giftyActivity.getColor(colorId);
    }

    public static NotificationChannel createNotificationChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }

    public static Intent registerReceiver(GiftyActivity giftyActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return giftyActivity.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

}
