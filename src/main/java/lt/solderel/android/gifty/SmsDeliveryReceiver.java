/*
 * Receives the delivery report for a sent gift SMS, with the gift details carried as extras under
 * PaymentActivity keys. On RESULT_OK with a gift id, it posts a notification that opens
 * NewsActivity, adds a news entry and writes status "4" with the current time to the gift row. On
 * RESULT_CANCELED it writes status "5". Any exception, such as a gift id that is not an integer,
 * is logged and the report goes unrecorded.
 */
package lt.solderel.android.gifty;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.fedorvlasov.lazylist.Utils;

import java.util.Calendar;

import lt.solderel.android.gifty.data.GiftySQLite;

public class SmsDeliveryReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "SmsDeliveryReceiver";
    private static final String CHANNEL_ID = "gift_delivery";
    /**
     * Replaced on every broadcast by the intent's extra, which may be null.
     */
    String accusname = "accusserror";
    String recipient = "recipienterror";

    /*
     * records the delivery result of a sent gift sms
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w(LOG_TAG, "Result Code :" + getResultCode());

        accusname = intent.getStringExtra(PaymentActivity.MESAGE_ACUSSNAME);

        String messageSentTime = intent.getStringExtra(PaymentActivity.MESSAGE_TIME);

        String smsGiftId = intent.getStringExtra(PaymentActivity.MESSAGE_GIFTID);

        String giftName = intent.getStringExtra(PaymentActivity.GIFT_NAME);
        String recipientName = intent.getStringExtra(PaymentActivity.MESAGE_RECIPIENT);

        Calendar calendar = Calendar.getInstance();

        GiftySQLite dataBase = GiftySQLite.getInstance();

        try {
            // Other result codes match no case, so nothing is stored.
            switch (this.getResultCode()) {
                case Activity.RESULT_OK:
                    // notify the user, add a news entry and mark the gift sms as delivered
                    if (smsGiftId != null) {
                        // The gift id doubles as the notification id: gift "17" posts notification
                        // 17, and a later report for the same gift replaces it instead of adding a
                        // second one.
                        smsReceivedNotification(context, context.getString(R.string.SmsReceivedNotificationTitle), context.getString(R.string.NewsReceivedProduct, recipientName, giftName), Integer.parseInt(smsGiftId));
                        dataBase.putNewsToDatabase(GiftySQLite.NEWS_SEND_GIFT_KEY, messageSentTime, context.getString(R.string.NewsReceivedProduct, recipientName, giftName), "");
                        // The timestamp is the current time in milliseconds, taken once at the
                        // start of onReceive.
                        dataBase.updateSmsGiftData(smsGiftId, String.valueOf(calendar.getTimeInMillis()), "4");
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    dataBase.updateSmsGiftData(smsGiftId, String.valueOf(calendar.getTimeInMillis()), "5");
                    break;
            }
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Delivery result not recorded", ex);
        }
    }

    private void smsReceivedNotification(Context ctx, String notificationTitle, String notificationText, int notificationId) {
        NotificationCompat.Builder builder =
             new NotificationCompat.Builder(ctx, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(notificationTitle);
        builder.setContentText(notificationText);
        Intent targetIntent = new Intent(ctx, NewsActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        // The parent stack means that pressing back from the opened NewsActivity leads to its
        // parent screen.
        stackBuilder.addParentStack(NewsActivity.class);
        stackBuilder.addNextIntent(targetIntent);
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0, Utils.getCurrentPendingIntentFlag());
        builder.setContentIntent(contentIntent);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(notification);
        builder.setAutoCancel(true);
        // Auto-cancel removes the notification on tap, and only-alert-once keeps later updates to
        // the same id silent.
        builder.setOnlyAlertOnce(true);
        android.app.NotificationManager notificationManager =
             (android.app.NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Will display the notification in the notification bar
        if (notificationManager != null) {
            // The channel is registered just before posting, with the title as channel name, since
            // newer Android versions need the channel to exist first.
            notificationManager.createNotificationChannel(ActivityApiHelper.createNotificationChannel(
                    CHANNEL_ID, notificationTitle, NotificationManager.IMPORTANCE_DEFAULT));
            notificationManager.notify(notificationId, builder.build());
        }
    }
}
