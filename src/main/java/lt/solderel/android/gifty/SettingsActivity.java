/*
 * Settings screen that lists two rows through SettingsAdapter; the language dialog is opened from
 * one of them. Choosing a language stores it on the application and applies it to this activity.
 * The activity also builds the overflow menu and handles the hardware back and menu keys itself.
 * Back finishes this screen and starts GiftyActivity, and menu opens the overflow submenu kept
 * from onCreateOptionsMenu.
 */
package lt.solderel.android.gifty;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Window;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class SettingsActivity extends GiftyBaseActivity {

    private Menu menuMain;
    private SettingsAdapter adapter;
    public ListView list;

    /**
     * Static list of row keys handed to the adapter; its size sets how many rows the list shows.
     */
    static ArrayList<String> arr = new ArrayList<String>();
    /**
     * Two rows: position 0 is the header and position 1 the language row, matching what
     * SettingsAdapter draws.
     */
    public static int SETTING_ACTIVITY_ELEMENTS_COUNT = 2;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features can only be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.settings);

        list = findViewById(R.id.settingslist);
        // A transparent selector means a tapped row shows no highlight.
        list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The list is static and outlives the activity, so it is cleared before refilling; without
        // this each recreation would append two more rows, giving "0","1","0","1".
        arr.clear();
        for (int i = 0; i < SETTING_ACTIVITY_ELEMENTS_COUNT; i++) {
            arr.add(String.valueOf(i));
        }
        adapter = new SettingsAdapter(this, arr);
        list.setAdapter(adapter);
    }

    public static void showLanguageDialog(SettingsActivity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
            .setItems(
                new String[]{
                    activity.getApplicationContext().getString(R.string.faq_settings_language_lt),
                    activity.getApplicationContext().getString(R.string.faq_settings_language_en),
                    activity.getApplicationContext().getString(R.string.faq_settings_language_ru),
                    activity.getApplicationContext().getString(R.string.faq_settings_language_lv)
                },
                (dialog, which) -> {
                    // which is the index into the items array above, so these checks must keep the
                    // same order: 0 LT, 1 EN, 2 RU, 3 LV.
                    if (which == 0) {
                        activity.getApp().setLanguage(GiftyApplication.LANG_LT);
                    } else if (which == 1) {
                        activity.getApp().setLanguage(GiftyApplication.LANG_EN);
                    } else if (which == 2) {
                        activity.getApp().setLanguage(GiftyApplication.LANG_RU);
                    }else if (which == 3) {
                        activity.getApp().setLanguage(GiftyApplication.LANG_LV);
                    }
                    dialog.dismiss();
                    // After the choice is stored on the application and the dialog is closed, the
                    // activity applies the stored language to itself.
                    activity.setLanguage(activity.getApp().getLanguage());
                }
            )
            .setTitle(R.string.faq_language_dialog_title);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Re-applies the application's current language after any configuration change, such as a
        // rotation.
        getApp().setLanguage(getApp().getLanguage());

    }

    @Override
    public GiftyApplication getApp() {
        return (GiftyApplication) getApplication();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(R.drawable.ic_gifty_logo_white);
            actionBar.setDisplayUseLogoEnabled(true);
        }

        // OVERFLOW_MENU_ID is shared with GiftyActivity; onKeyUp looks the submenu up by this id.
        SubMenu subMenuMainMenu = menu.addSubMenu(0, GiftyActivity.OVERFLOW_MENU_ID, 0, "");
        subMenuMainMenu.setIcon(R.drawable.ic_action_overflow);

        Context context = getApplicationContext();
        // Setup and add menu options
        subMenuMainMenu.add(0, R.id.menu_item_settings, 1, context.getString(R.string.menu_settings));
        subMenuMainMenu.add(0, R.id.menu_item_faq, 2, context.getString(R.string.menu_faq));
        subMenuMainMenu.add(0, R.id.menu_item_news, 3, context.getString(R.string.NewsHeading));
        MenuItem mSubMenuItem = subMenuMainMenu.getItem();
        // SHOW_AS_ACTION_IF_ROOM puts the overflow icon in the action bar when it fits.
        mSubMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Kept so the menu key handler can open the submenu; it stays null until the menu has been
        // created.
        menuMain = menu;

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP || event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                // FLAG_ACTIVITY_NEW_TASK starts the main screen from this finishing activity, and
                // the fade animation replaces the default transition.
                Intent intent = new Intent(this, GiftyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (menuMain != null) {
                    // open the overflow submenu
                    if (menuMain.findItem(GiftyActivity.OVERFLOW_MENU_ID) != null) {
                        menuMain.performIdentifierAction(GiftyActivity.OVERFLOW_MENU_ID, 0);
                    }
                }
                // The menu key is consumed even before the menu exists; any other key returns
                // false and gets default handling.
                return true;
            }
        }
        return false;
    }
}
