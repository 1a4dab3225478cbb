/*
 * Base activity that applies the language stored in GiftyApplication before creation and handles
 * the shared options-menu items. Settings, FAQ, news and the home button each finish the current
 * activity and start the target with a fade transition. All of them except news also record a
 * screen view in analytics, and any other item goes to the superclass.
 */
package lt.solderel.android.gifty;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import lt.solderel.android.gifty.ganalytics.GiftyAnalytics;

public class GiftyBaseActivity extends LocalizationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language is set before super.onCreate so the stored code is in place when the parent
        // class creates the activity.
        String language = ((GiftyApplication) this.getApplication()).getLanguage();
        setLanguage(language);
        super.onCreate(savedInstanceState);
    }

    public GiftyApplication getApp() {
        return (GiftyApplication) getApplication();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemid = item.getItemId();
        switch(itemid){
            case R.id.menu_item_settings:
                finish();
                startActivity(new Intent(this, SettingsActivity.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                GiftyAnalytics.getInstance(this).sendView(this, "Settings");
                return true;
            case R.id.menu_item_faq:
                finish();
                startActivity(new Intent(this, FAQActivity.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                GiftyAnalytics.getInstance(this).sendView(this, "FAQ");
                return true;
            case R.id.menu_item_news:
                finish();
                startActivity(new Intent(this, NewsActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;
        }

        // Home is checked after the switch and returns to GiftyActivity, the categories screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            startActivity(new Intent(this, GiftyActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            GiftyAnalytics.getInstance(this).sendView(this, "Categories List");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
