/*
 * Acts as a pass-through entry screen: it logs the incoming intent's extras, opens GiftyActivity
 * only when nothing else is in its task, and then closes itself with a fade.
 */
package lt.solderel.android.gifty;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

public class DeeplinkActivity extends LocalizationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            log("onCreate() intent extras=" + (extras != null? extras.toString() : "null"));
        } else {
            log("onCreate() intent==null");
        }

        // When other activities sit below this one, finishing alone returns the user to them.
        if (this.isTaskRoot()) {
            startActivity(new Intent(this, GiftyActivity.class));
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private static void log(String msg) {
        if (BuildConfig.DEBUG_MODE) { Log.e("DeeplinkActivity", msg); }
    }

}
