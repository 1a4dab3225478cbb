package lt.solderel.android.gifty;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

/**
 * Tells the user that paying for a gift needs mobile data, not Wi-Fi.
 */
public class WifiInternetActivity extends LocalizationActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wifi_internet);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setLogo(R.drawable.ic_gifty_logo_white);
            actionBar.setDisplayUseLogoEnabled(true);
        }
    }
}
