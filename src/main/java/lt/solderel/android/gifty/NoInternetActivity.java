/*
 * Error screen opened after a failed request: it reads an HTTP error code from the intent and,
 * only for 404, replaces the texts with server-error strings. Leaving it schedules an immediate
 * broadcast through AlarmManager, RESTART_ACTION from doFinish and FINISH_ACTION from the back
 * key, then finishes with a fade. It extends LocalizationActivity directly, so GiftyBaseActivity's
 * language setup and menu handling do not apply.
 */
package lt.solderel.android.gifty;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.fedorvlasov.lazylist.Utils;

import java.net.HttpURLConnection;

import lt.solderel.android.gifty.http.HttpTask;

public class NoInternetActivity extends LocalizationActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.no_internet);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setLogo(R.drawable.ic_gifty_logo_white);
            actionBar.setDisplayUseLogoEnabled(true);

        }

        final Intent i = getIntent();

        // A missing extra gives 0, which keeps the layout's default texts.
        final int errorCode = i.getIntExtra(HttpTask.HTTP_ERROR, 0);
        if ((errorCode==HttpURLConnection.HTTP_NOT_FOUND) && (errorCode!=0)) {
            // Change text of the screen
            TextView title = findViewById(R.id.no_internet_text);
            TextView desc = findViewById(R.id.no_internet_text_desc);

            Context context = getApplicationContext();
            title.setText(context.getString(R.string.ServerEroorTittle));
            desc.setText(context.getString(R.string.ServerEroorDesc));
        }

    }

    public void doFinish(View v) {

        final AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        if(mgr != null){
            // RTC_WAKEUP at the current time makes the alarm due at once; if no AlarmManager is
            // returned, the activity still finishes without sending.
            mgr.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis(),
                    PendingIntent.getBroadcast(this, 0, new Intent(GiftyActivity.RESTART_ACTION), Utils.getPendingIntentFlag()));
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    @Override
    public void onBackPressed() {
        AlarmManager mgr;
        mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        if(mgr != null){
            // Same immediate alarm as doFinish, but carrying the FINISH_ACTION broadcast.
            mgr.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis(),
                    PendingIntent.getBroadcast(this, 0, new Intent(GiftyActivity.FINISH_ACTION), Utils.getPendingIntentFlag()));
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
