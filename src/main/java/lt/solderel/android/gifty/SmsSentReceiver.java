/*
 * Handles the sent-status broadcast for a gift SMS. It computes a confirmation check time some
 * minutes from now and an expiration time some hours from now, reading both amounts from string
 * resources. It then starts CroonService. Depending on the result code, it writes the gift's
 * status with the expiration time to the database and stores the times and a sent flag in
 * preferences. Result codes with no case change nothing but still start the service.
 */
package lt.solderel.android.gifty;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.Calendar;

import lt.solderel.android.gifty.data.CroonService;
import lt.solderel.android.gifty.data.GiftySQLite;

public class SmsSentReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "SmsSentReceiver";

    /*
     * records the send result of a gift sms and stores the confirmation and expiration times
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        GiftySQLite mSmsSentDataBase = GiftySQLite.getInstance();

        // 225 is only the fallback when the extra is missing; the value is logged and not used
        // further.
        int messageSize = intent.getIntExtra(PaymentActivity.MESSAGE_SIZE, 225);
        String smsGiftId = intent.getStringExtra(PaymentActivity.MESSAGE_GIFTID);
        Log.w(LOG_TAG, "Testing intent in broadcast message size : " + messageSize);
        // fetch the sms check sent timer confirmed timer value from strings
        String smsConfirmTimerStringValue = context.getString(R.string.sms_send_error_in_minutes);
        Calendar calendar = Calendar.getInstance();
        // The resource must hold an integer or parseInt throws; a value of 5, for example, makes
        // the confirmation time now plus five minutes, in milliseconds.
        calendar.add(Calendar.MINUTE, Integer.parseInt(smsConfirmTimerStringValue));
        String smsSentConfirmationTime = String.valueOf(calendar.getTimeInMillis());

        // fetch the sms/notes/gifts undelivered expiration time
        String smsExpirationTimerStringValue = context.getString(R.string.sms_expiration_interval_in_hours);
        Calendar calendar2 = Calendar.getInstance();
        // The same rule applies to hours: a value of 24 puts the expiration one day from now, and
        // the database status time uses this value too.
        calendar2.add(Calendar.HOUR_OF_DAY, Integer.parseInt(smsExpirationTimerStringValue));
        String undeliveredTimerExpirationTime = String.valueOf(calendar2.getTimeInMillis());
        // Logs only the minute field of the expiration time.
        Log.w(LOG_TAG, "sms time set to : " + calendar2.get(Calendar.MINUTE));
        // Started before the switch, so the service starts for every result code.
        context.startService(new Intent(context, CroonService.class));
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                mSmsSentDataBase.updateSmsGiftData(smsGiftId, String.valueOf(calendar2.getTimeInMillis()), GiftySQLite.SMS_STATUS_SENT);
                // Only success stores the undelivered expiration time and sets the sent flag to
                // true.
                SettingsAdapter.putDataDownloadPrefs(SettingsAdapter.PREF_SMS_NOT_DELIVERED_TIME_KEY, undeliveredTimerExpirationTime, context);
                SettingsAdapter.putDataDownloadPrefs(SettingsAdapter.PREF_SMS_CHECK_CONFIRM_TIME_KEY, smsSentConfirmationTime, context);
                SettingsAdapter.putNotificationPrefs(SettingsAdapter.PREF_SMS_SENT_KEY, true, context);
                Log.w(LOG_TAG, "Result Code :Transmission successful");
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                // Each failure case writes the same failed status, clears the sent flag and stores
                // the confirmation time; the cases differ only in their log text.
                mSmsSentDataBase.updateSmsGiftData(smsGiftId, String.valueOf(calendar2.getTimeInMillis()), GiftySQLite.SMS_STATUS_FAILED);
                Log.w(LOG_TAG, "Result Code :Transmission failed");
                SettingsAdapter.putNotificationPrefs(SettingsAdapter.PREF_SMS_SENT_KEY, false, context);
                SettingsAdapter.putDataDownloadPrefs(SettingsAdapter.PREF_SMS_CHECK_CONFIRM_TIME_KEY, smsSentConfirmationTime, context);
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                Log.w(LOG_TAG, "Result Code f:Transmission Failed: No service");
                mSmsSentDataBase.updateSmsGiftData(smsGiftId, String.valueOf(calendar2.getTimeInMillis()), GiftySQLite.SMS_STATUS_FAILED);
                SettingsAdapter.putNotificationPrefs(SettingsAdapter.PREF_SMS_SENT_KEY, false, context);
                SettingsAdapter.putDataDownloadPrefs(SettingsAdapter.PREF_SMS_CHECK_CONFIRM_TIME_KEY, smsSentConfirmationTime, context);
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                mSmsSentDataBase.updateSmsGiftData(smsGiftId, String.valueOf(calendar2.getTimeInMillis()), GiftySQLite.SMS_STATUS_FAILED);
                Log.w(LOG_TAG, "Result Code :Transmission Failed: No PDU specified");
                SettingsAdapter.putNotificationPrefs(SettingsAdapter.PREF_SMS_SENT_KEY, false, context);
                SettingsAdapter.putDataDownloadPrefs(SettingsAdapter.PREF_SMS_CHECK_CONFIRM_TIME_KEY, smsSentConfirmationTime, context);
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                Log.w(LOG_TAG, "Result Code :Transmission failed: Radio is off");
                mSmsSentDataBase.updateSmsGiftData(smsGiftId, String.valueOf(calendar2.getTimeInMillis()), GiftySQLite.SMS_STATUS_FAILED);
                SettingsAdapter.putNotificationPrefs(SettingsAdapter.PREF_SMS_SENT_KEY, false, context);
                SettingsAdapter.putDataDownloadPrefs(SettingsAdapter.PREF_SMS_CHECK_CONFIRM_TIME_KEY, smsSentConfirmationTime, context);
                break;
        }
    }
}
