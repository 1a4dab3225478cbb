/*
 * Shows the stored news list. onCreate reads entries from the GiftySQLite singleton, adds a marker
 * entry for the heading (plus a starter text entry when the database is empty), reverses the list,
 * hands it to NewsAdapter and then closes the database. The options menu adds an overflow submenu
 * whose items are handled by GiftyBaseActivity.onOptionsItemSelected. onKeyUp maps the back key to
 * reopening GiftyActivity and the menu key to opening that submenu.
 */
package lt.solderel.android.gifty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import lt.solderel.android.gifty.data.GiftySQLite;
import lt.solderel.android.gifty.entities.NewsEntity;

public class NewsActivity extends GiftyBaseActivity {

    private static final String LOG_TAG = "NewsActivity";
    ListView newsList;
    ArrayList<Object> data = new ArrayList<>();
    private Menu menuMain;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.news);
        newsList = findViewById(R.id.newslist);

        final GiftySQLite giftySQLite = GiftySQLite.getInstance();
        data =giftySQLite.getNewsFromDatabase();

        Log.w(LOG_TAG, "array size : " + data.size());
        Calendar cal = Calendar.getInstance();
        // The "dummy" entry ends up first after reversing and is shown as the list heading
        if(data.isEmpty()) {
            data.add(new NewsEntity("start", String.valueOf(cal.getTimeInMillis()), getString(R.string.NewsStartText), ""));
            data.add(new NewsEntity("dummy", String.valueOf(cal.getTimeInMillis()), "dummy", ""));
        }
        else data.add(new NewsEntity("dummy", String.valueOf(cal.getTimeInMillis()), "dummy", ""));

        // Reversal puts the last-added entry first. Example: entries [A, B] become [A, B, dummy]
        // and then [dummy, B, A]; an empty database gives [start, dummy] and then [dummy, start].
        Collections.reverse(data);

        // The adapter keeps this same list and removes rows from it when an unsent SMS is retried.
        final NewsAdapter adapter = new NewsAdapter(this, data);
        newsList.setAdapter(adapter);
        final int pad = getResources().getDimensionPixelSize(R.dimen.faq_side_margin);
        // Side and bottom padding only; the top edge stays flush.
        newsList.setPadding(pad, 0, pad, pad);

        giftySQLite.close();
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

        // The id ties this overflow submenu to onKeyUp, which opens it when the hardware menu key
        // is released.
        SubMenu menuItem = menu.addSubMenu(Menu.NONE, GiftyActivity.OVERFLOW_MENU_ID, Menu.NONE, "");
        menuItem.setIcon(R.drawable.ic_action_overflow);

        Context context = getApplicationContext();

        // These ids match the cases in GiftyBaseActivity.onOptionsItemSelected, which handles the
        // taps; the order values 1 to 3 set their position within the submenu.
        menuItem.add(Menu.NONE, R.id.menu_item_settings, 1,
                context.getString(R.string.menu_settings));
        menuItem.add(Menu.NONE, R.id.menu_item_faq, 2,
                context.getString(R.string.menu_faq));
        menuItem.add(Menu.NONE, R.id.menu_item_news, 3,
                context.getString(R.string.NewsHeading));


        menuItem.getItem().setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Null until the menu is first created; onKeyUp checks for that.
        menuMain = menu;

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The test accepts both up and down actions, so any event routed here passes it.
        if (event.getAction() == KeyEvent.ACTION_UP ||
                event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                Intent i =new Intent(this,GiftyActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                // The key is consumed even when the menu does not exist yet, in which case nothing
                // opens.
                if (menuMain != null && menuMain.findItem(GiftyActivity.OVERFLOW_MENU_ID) != null)
                    menuMain.performIdentifierAction(GiftyActivity.OVERFLOW_MENU_ID, 0);
                return true;
            }

        }

        // Other keys return false without calling the superclass.
        return false;
    }
}
