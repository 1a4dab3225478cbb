/*
 * Shows the saved wallet coupons in a list and downloads each coupon's current details before it
 * appears. onCreate starts WalletDataTask. Its onPreExecute puts a header entry at index 0 of
 * dataarray and wires up the adapters. doInBackground reads the saved coupon urls, calls
 * updateData for each one and publishes the results, and onProgressUpdate appends them to
 * dataarray on the UI thread. Coupons found to be used or expired are deleted from storage and
 * never shown, and a "nodata" row is added when only the header remains. Clicking a coupon row
 * opens its url, and Back cancels the task and returns to GiftyActivity.
 */
package lt.solderel.android.gifty;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.haarman.listviewanimations.itemmanipulation.AnimateDismissAdapter;
import com.haarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lt.solderel.android.gifty.data.GiftySQLite;
import lt.solderel.android.gifty.entities.WalletEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends GiftyBaseActivity implements OnDismissCallback, onWalletTaskComleted {

    private static final String LOG_TAG = "WalletActivity";

    ArrayList<Object> items = new ArrayList<>();

    ListView listView;

    WalletArrayAdapter adapter;

    /**
     * Scratch slot written by each updateData call and by onDataDownloadComleted; it holds the
     * most recently parsed coupon.
     */
    WalletEntity walletdata;

    /**
     * Backing list shared with WalletArrayAdapter: the header placeholder from onPreExecute sits
     * at index 0, followed by downloaded coupons and any "nodata" rows.
     */
    ArrayList<Object> dataarray = new ArrayList<>();

    /**
     * Set in onCreateOptionsMenu and null until the menu is first built, which onKeyUp checks
     * before using it.
     */
    private Menu menuMain;

    /**
     * Created with the activity; an AsyncTask instance can run only once, so onCreate executes it
     * a single time.
     */
    WalletDataTask task = new WalletDataTask(this);

    /**
     * Called when the activity is first created. Starts loading the wallet
     * entries and opens a coupon's page when its row is clicked.
     *
     * @param savedInstanceState the activity's previously saved state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.gift_coupon);
        // execute runs onPreExecute on this thread before returning, so listView is assigned
        // before the listener is attached below; swapping these two steps would dereference a null
        // listView.
        task.execute();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Position 0 is the header row, which has no url.
            if (position != 0) {
                // Only coupon rows get a tag (their url, set in WalletArrayAdapter.getView);
                // header and "nodata" rows leave it null and are ignored.
                if (view.getTag() != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri
                            .parse((String) view.getTag()));
                    // NO_HISTORY keeps the opened page out of the back stack once the user leaves
                    // it.
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(i);
                }
            }
        });
    }

    @Override
    public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
        for (int position : reverseSortedPositions) {
            adapter.remove(position);
        }
    }

    @Override
    public void onDataDownloadComleted(WalletEntity data) {
        // Keeps the delivered entity in the same field that updateData overwrites on every
        // download.
        this.walletdata = data;
    }

    /**
     * As an inner class it uses the activity's dataarray, adapter and listView directly; the
     * background work touches only the database and network, while the list is changed in
     * onPreExecute and onProgressUpdate on the UI thread.
     */
    class WalletDataTask extends AsyncTask<Void, WalletEntity, Void> {


        WalletEntity enti;

        List<String> data;
        ArrayList<Integer> arlist = new ArrayList<>();

        ImageLoader imageLoader;

        WalletActivity activity;
        public WalletDataTask(WalletActivity activity) {
            this.activity = activity;
        }


        // Loads every stored wallet entry in the background and publishes
        // each one as it arrives.
        @Override
        protected Void doInBackground(Void... params) {
            enti = null;

            // One entry per saved coupon; each entry is a coupon page url that is passed to
            // updateData.
            data = GiftySQLite.getInstance().getWalletData();
            Log.w(LOG_TAG, "Wallet data : " + data.toString());

            // With no saved coupons an update carrying no values is posted, and onProgressUpdate
            // adds the "nodata" row because data is empty.
            if (data.isEmpty()) publishProgress();

            for (int i = 0; i < data.size(); i++) {
                Log.w(LOG_TAG, data.get(i));

                // Checked before each download, so Back's cancel(true) stops the loop at the next
                // entry.
                if (this.isCancelled()) {
                    break;
                }
                try {

                    // enti is null when the coupon could not be downloaded or was used or expired.
                    enti = updateData(data.get(i), i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {

                    // Back's cancel(true) interrupts this sleep; the exception is only logged, and
                    // the loop then breaks at the next isCancelled check.
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Posted even when enti is null; onProgressUpdate skips null entities, so each
                // loop pass still produces one UI update.
                publishProgress(enti);

            }

            // A size below 2 means only the header is listed; the 3 second wait lets updates
            // already posted reach the UI thread before the size is read again.
            if (dataarray.size() < 2) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // If still nothing but the header is shown, the "nodata" row is handed to the UI thread,
            // which appends it after the header.
            if (dataarray.size() == 1) {
                publishProgress(new WalletEntity("nodata", "nodata",
                        "nodata", "nodata", "nodata",
                        326221, "nodata", "nodata"));
            }

            return null;

        }

        /**
         * Runs on the UI thread before {@link #doInBackground}.
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {


            // Header placeholder at index 0; its name is not "nodata", so WalletArrayAdapter draws
            // it with the header layout.
            dataarray.add(new WalletEntity("qwe", "qwe", "qwe", "qwe",
                    "qwe", 0, "nodata", "nodata"));
            adapter = new WalletArrayAdapter(activity,
                    activity, dataarray);

            listView = findViewById(R.id.cards_coupon_listview);



            // AnimateDismissAdapter reports dismissed rows to this activity's onDismiss, and the
            // outer adapter animates rows sliding in from the bottom; it needs the list view set
            // before it is attached.
            SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
                    new AnimateDismissAdapter(
                            adapter, activity));

            swingBottomInAnimationAdapter.setAbsListView(listView);
            listView.setAdapter(swingBottomInAnimationAdapter);

            super.onPreExecute();


        }

        /**
         * @param values The values indicating progress.
         * @see #publishProgress
         * @see #doInBackground
         */
        @Override
        protected void onProgressUpdate(WalletEntity... values) {

            // data does not change after the database read, so for an empty wallet every update,
            // including the value-less one, appends a "nodata" row; this add by itself does not
            // notify the adapter.
            if (data.isEmpty()) {
                dataarray.add(new WalletEntity("nodata", "nodata",
                        "nodata", "nodata", "nodata",
                        326221, "nodata", "nodata"));
            }

            // Only a downloaded, still-valid coupon is added, and the list is redrawn to show it.
            // The entity comes with the update, since the background thread overwrites enti with the
            // next coupon while this update waits for the UI thread.
            if (values.length > 0 && values[0] != null) {
                dataarray.add(values[0]);
                adapter.notifyDataSetChanged();
                listView.requestLayout();
            }


            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {


            super.onCancelled();

        }

        /**
         * Runs on the UI thread after {@link #doInBackground} and refreshes
         * the list.
         *
         * @param result The result of the operation computed by
         *               {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         */
        @Override
        protected void onPostExecute(Void result) {

            try {
                // Final refresh; it also shows a "nodata" row that onProgressUpdate added without
                // a notification.
                adapter.notifyDataSetChanged();
                listView.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }

    }

    // Downloads the coupon behind the given url; used or expired coupons are
    // removed from the wallet and null is returned for them.
    public WalletEntity updateData(String couponUrl, int i)
            throws JSONException {
        HttpURLConnection urlConnection = null;

        // For example "abc" becomes "abc/?data_type=json"; the response body is expected to be one
        // JSON object.
        String jsonUrl = couponUrl + "/?data_type=json";

        Log.w(LOG_TAG, "Testing url : " + jsonUrl);

        StringBuilder result = new StringBuilder();

        try {

            URL url = new URL(jsonUrl);

            urlConnection = (HttpURLConnection) url.openConnection();

            InputStream in = new BufferedInputStream(
                    urlConnection.getInputStream());

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in));

            String line;
            // Lines are joined without separators, which the JSON parser accepts.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            JSONObject jObject = new JSONObject(result.toString());
            // optString yields an empty string for a missing key, so a missing or non-numeric
            // gift_image_id makes parseInt throw, and the catch below returns null for the coupon.
            walletdata = new WalletEntity(
                    jObject.optString("gift_name"),
                    jObject.optString("gift_code"),
                    jObject.optString("gift_valid_till"),
                    jObject.optString("gift_expired"),
                    jObject.optString("gift_used"),
                    Integer.parseInt(jObject
                            .optString("gift_image_id")),
                    jObject.optString("page_root_path"), couponUrl);

        } catch (Exception e) {

            // Any failure while connecting, reading or parsing returns null, so the JSONException
            // in the signature is never thrown from here.
            e.printStackTrace();
            return null;

        } finally {
            // Runs on both the success and the failure path.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        // walletdata here is the entity parsed just above; if either flag equals "1", the coupon's
        // url is deleted from the database and null is returned.
        if (walletdata.getUsed().equals("1")
                || walletdata.getExpired().equals("1")) {

            GiftySQLite.getInstance().removeWalletData(couponUrl);
        } else {
            return walletdata;
        }
        return null;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // requireNonNull throws if there is no action bar, before any other menu setup runs.
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The id is the one onKeyUp looks up to open this submenu from the menu key.
        SubMenu submenu = menu.addSubMenu(0, GiftyActivity.OVERFLOW_MENU_ID, 0, "");
        submenu.setIcon(R.drawable.ic_action_overflow);

        Context applicationContext = getApplicationContext();
        // Order values 1 to 3 fix the order of the items inside the overflow submenu.
        submenu.add(0, R.id.menu_item_settings, 1, applicationContext
                .getString(R.string.menu_settings));

        submenu.add(0, R.id.menu_item_faq, 2, applicationContext
                .getString(R.string.menu_faq));

        submenu.add(0, R.id.menu_item_news, 3, applicationContext
                .getString(R.string.NewsHeading));

        MenuItem subMenuItem = submenu.getItem();
        // The submenu's own item sits in the action bar when there is space and in the overflow
        // otherwise.
        subMenuItem
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menuMain = menu;
        // Returning true lets the menu be displayed.
        return true;
    }

    /**
     * Back cancels loading and returns to {@link GiftyActivity}; the menu key
     * opens the overflow submenu.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // onKeyUp receives ACTION_UP events, so this test passes for every key handled here.
        if (event.getAction() == KeyEvent.ACTION_UP
                || event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Passing true interrupts the background thread, which cuts any current sleep
                // short.
                task.cancel(true);
                finish();
                Intent backtohome = new Intent(this, GiftyActivity.class);
                backtohome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(backtohome);
                // Fade animations replace the default transition into GiftyActivity.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;

            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (menuMain != null
                        && menuMain.findItem(GiftyActivity.OVERFLOW_MENU_ID) != null) {
                    menuMain.performIdentifierAction(GiftyActivity.OVERFLOW_MENU_ID, 0);
                }

                // The menu key is consumed even when the menu has not been created yet.
                return true;
            }

        }

        // All other keys are left to default handling.
        return false;
    }

}
