package lt.solderel.android.gifty.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fedorvlasov.lazylist.Utils;

/**
 * Started after each SMS send result: a sent gift SMS whose expiry time has passed is marked as
 * failed, so News offers to send it again. While sent SMS still wait, an alarm starts this service
 * again at the earliest expiry.
 */
public class CroonService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Long nextExpiry = GiftySQLite.getInstance().failExpiredSms(System.currentTimeMillis());
        if (nextExpiry != null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, nextExpiry,
                        PendingIntent.getService(this, 0, new Intent(this, CroonService.class), Utils.getCurrentPendingIntentFlag()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
