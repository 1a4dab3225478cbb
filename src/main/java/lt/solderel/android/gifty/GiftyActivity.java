/*
 * Main screen that pages through the products of one category under a title indicator, with a
 * navigation drawer of categories. onCreate hides the pager and starts the category fetch;
 * onCategoriesFetched selects the first category after a minimum launch delay, and
 * setCurrentCategory starts a product fetch whose result, through onProductsFetched, fills and
 * reveals the pager. Failed category and product fetches retry through Handler posts. Two
 * broadcast receivers let other code finish or restart this screen. When the country prefix is
 * still the default, a country list is fetched into a dialog, and picking a country restarts the
 * screen.
 */
package lt.solderel.android.gifty;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TitlePageIndicator;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import lt.solderel.android.country.CountryArrayAdapter;
import lt.solderel.android.gifty.entities.Category;
import lt.solderel.android.gifty.entities.CountryEntity;
import lt.solderel.android.gifty.entities.Photo;
import lt.solderel.android.gifty.entities.Product;
import lt.solderel.android.gifty.ganalytics.GiftyAnalytics;
import lt.solderel.android.gifty.gcm.GcmRegistrationTask;
import lt.solderel.android.gifty.gcm.GooglePlayGCMUtils;
import lt.solderel.android.gifty.gcm.NotificationDialog;
import lt.solderel.android.gifty.helpers.CountryTask;
import lt.solderel.android.gifty.helpers.NetworkUtils;
import lt.solderel.android.gifty.http.CategoryListHttpTask;
import lt.solderel.android.gifty.http.CountryHttpTask;
import lt.solderel.android.gifty.http.OrNeedUpdateCacheTask;
import lt.solderel.android.gifty.http.ProductListHttpTask;

import net.khirr.android.privacypolicy.PrivacyPolicyDialog;

import org.json.JSONObject;

public class GiftyActivity extends AppCompatActivity implements CountryTask {

    /**
     * Tag for the Log calls in this class; it is an instance field, not a constant.
     */
    String LOG_TAG = "Gifty Activity";

    private static final String INITIAL_CATEGORY = "top";

    /**
     * Minimum time in milliseconds between onCreate and applying fetched categories, measured from
     * dataLoadingTimeMillis.
     */
    private static final Long MINIMUM_LAUNCH_SCREEN_DELAY = 3000L;

    /**
     * Subtracted from the available height when computing the maximum photo height in onCreate.
     */
    public static final int PHOTO_HEIGHT_DELTA_DP = 149;

    /**
     * Intent extra holding a message that showDialogIfMessageExist displays in a
     * NotificationDialog.
     */
    public static final String EXTRA_NOTIFICATION_MESSAGE = "extra_notification";

    private TitlePageIndicator indicator;

    private ViewPager pager;

    private String currentCategoryTag;

    private Menu menuMain;

    private Category currentCategory;

    public static String regId;

    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy, so each must be
     * registered exactly once per instance.
     */
    finishReceiver FinishBroadcastReceiver = new finishReceiver();

    restartReceiver RestartBroadcastReceiver = new restartReceiver();

    IntentFilter finishIntentFilter = new IntentFilter(FINISH_ACTION);

    IntentFilter restartIntentFilter = new IntentFilter(RESTART_ACTION);

    private ProductPagerFragmentAdapter adapter = null;

    /**
     * Start time of this screen's loading; onCategoriesFetched subtracts it from the current time
     * to work out the remaining launch delay.
     */
    private Long dataLoadingTimeMillis = 0L;

    public static final String FINISH_ACTION = "lt.solderel.android.gifty.FINISHMAINACTIVITY";
    public static final String RESTART_ACTION = "lt.solderel.android.gifty.RESTARTMAINACTIVITY";
    public static final String EXTRA_CATEGORY = "category";
    /**
     * Menu id of the overflow submenu, shared by onCreateOptionsMenu and the menu-key handling in
     * onKeyUp.
     */
    static final int OVERFLOW_MENU_ID = 4444;

    ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded first, so the time spent on the rest of onCreate counts toward the minimum
        // launch delay.
        dataLoadingTimeMillis = System.currentTimeMillis();
        // Network requests are made on the main thread (see checkUpdates)
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        if (NetworkUtils.isOnline(this)) {
            registerOnGCM();
        }
        GiftyAnalytics.getInstance(this).sendView(this, "Products List");

        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these finish and restart
        // broadcasts to this screen.
        ActivityApiHelper.registerReceiver(this, FinishBroadcastReceiver, finishIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        ActivityApiHelper.registerReceiver(this, RestartBroadcastReceiver, restartIntentFilter, Context.RECEIVER_NOT_EXPORTED);

        // Reapplies the stored language before setContentView, so the layout inflates with that
        // language's resources.
        getApp().setLanguage(getApp().getLanguage());

        setContentView(R.layout.activity_main);

        pager = findViewById(R.id.pager);
        indicator = findViewById(R.id.indicator);

        Intent intent = getIntent();
        // The extra only seeds the tag; onCategoriesFetched later replaces it with the first
        // fetched category's tag.
        if (intent.hasExtra(EXTRA_CATEGORY)) {
            currentCategoryTag = intent.getStringExtra(EXTRA_CATEGORY);
        } else {
            currentCategoryTag = INITIAL_CATEGORY;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Photo size is set once here, before any product page is created, so every page uses the
        // same bounds.
        ProductPagerFragment.setPhotoDimensions(
                Photo.getMaxWidth(this, 0),
                Photo.getMaxHeight(this, PHOTO_HEIGHT_DELTA_DP));

        try {
            // The pager and indicator stay hidden until onProductsFetched has an adapter to show.
            pager.setVisibility(View.INVISIBLE);
            indicator.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A prefix equal to DEFAULT_URL means no country has been chosen yet; this activity is
        // passed as the CountryTask callback, so the result arrives in onCountryHttpTaskCompletes.
        if (GiftyApplication.DEFAULT_URL.equals(getApp().getCountryUrlPrefix())) {
            new CountryHttpTask(this, this, new Dialog(this), true).execute();
        }
        checkOrNeedUpdateCache();
        showDialogIfMessageExist();
        updateNavigationDrawer();

        fetchCategories();

        initPrivacyPolicy();
    }

    private void initPrivacyPolicy(){
        // Builds the privacy policy dialog from string resources and shows it on every creation of
        // this screen.
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this, "",getString(R.string.privacy_policy_url));
        dialog.setTermsOfServiceSubtitle(getString(R.string.privacy_policy_dialog_agreement));
        dialog.setTitle(getString(R.string.privacy_policy_dialog_title));
        dialog.setAcceptText(getString(R.string.privacy_policy_dialog_confirm));
        dialog.setCancelText(getString(R.string.privacy_policy_dialog_deny));
        dialog.addPoliceLine(getString(R.string.privacy_policy_dialog_line_1));
        dialog.addPoliceLine(getString(R.string.privacy_policy_dialog_line_2));
        dialog.setOnClickListener(new PrivacyPolicyDialog.OnClickListener() {
            @Override
            public void onAccept(boolean isFirstTime) {}
            @Override
            public void onCancel() {
                // Declining the policy closes this screen; accepting does nothing.
                finish();
            }
        });
        dialog.setAcceptButtonColor(ActivityApiHelper.getColor(this, R.color.colorPrimary));
        dialog.show();
    }

    private void showDialogIfMessageExist() {
        Intent callingIntent = getIntent();
        String extraMessage = callingIntent.getStringExtra(EXTRA_NOTIFICATION_MESSAGE);
        if(extraMessage != null){
            NotificationDialog.newInstance(extraMessage).show(getSupportFragmentManager(), "notificationDialog");
        }
    }

    private void updateNavigationDrawer() {
        // Makes the drawer 96 dp narrower than the screen; for example a 1080 px wide screen with
        // density 3 gives 1080 - 288 = 792 px. Nothing happens if the layout has no drawer view.
        View drawerView = findViewById(R.id.a_main_f_navigation_drawer);
        if (drawerView != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            int width = displaymetrics.widthPixels;
            DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
            // Density is read from the system resources, while the width comes from this window's
            // default display.
            layoutParams.width = (int)(width - 96 * Resources.getSystem().getDisplayMetrics().density);
            drawerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Expects at least one category, since the first element's tag becomes the current category.
     */
    public void onCategoriesFetched(final Category[] categories) {
        // The delay is whatever remains of the minimum launch delay; if loading took 1200 ms the
        // post waits 1800 ms, and if it took more than 3000 ms the negative delay is treated as
        // zero by Handler, so it runs at once.
        new Handler().postDelayed(() -> {
            // Categories are stored on the application first, because setCurrentCategory looks the
            // tag up there.
            getApp().setCategories(categories);
            currentCategoryTag = categories[0].tag;
            setCurrentCategory(currentCategoryTag);

            Log.w(LOG_TAG,"Cats test : "+categories[0].tag);
            NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment)
                    getSupportFragmentManager().findFragmentById(R.id.a_main_f_navigation_drawer);

            // The drawer fragment is told last so it can read the categories just stored on the
            // application.
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.onCategoriesFetched();
            }
        } , MINIMUM_LAUNCH_SCREEN_DELAY - (System.currentTimeMillis() - dataLoadingTimeMillis));
    }

    /**
     * Retries every second with no limit until a fetch succeeds or this screen is destroyed.
     */
    public void onCategoriesFetchFailed() {
        new Handler().postDelayed(() -> {
            if (!isDestroyed()) {
                fetchCategories();
            }
        }, 1000);
    }

    /**
     * Updates both the tag and the looked-up Category, sets the action bar title, then fetches
     * that category's products after 600 ms.
     */
    private void setCurrentCategory(final String categoryTag) {
        currentCategoryTag = categoryTag;
        currentCategory = getApp().getCategoryByTag(categoryTag);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(currentCategory.title);
        }
        new Handler().postDelayed(() -> {
            try {
                new ProductListHttpTask(this, currentCategoryTag).execute();
            } catch (Exception e) {
                // An exception thrown while starting the task is handled the same way as a failed
                // fetch, by scheduling a retry.
                onProductsFetchFailed();
            }
        }, 600);
    }

    public void onProductsFetched(ArrayList<Product> products) {
        // Reveals the views hidden in onCreate or onCategorySelected.
        pager.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
        // A new adapter is built for every product list, replacing the previous one.
        adapter = new ProductPagerFragmentAdapter(getSupportFragmentManager(), products);
        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);
        indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        adapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
        indicator.invalidate();
        // Opens on the middle page; with 10 products both the pager and the indicator start at
        // item 5, and with 0 they start at item 0.
        pager.setCurrentItem(adapter.getCount() / 2);
        indicator.setCurrentItem(adapter.getCount() / 2);
    }

    /**
     * Retries every second with no limit until this screen is destroyed. It reads
     * currentCategoryTag on each attempt, so a retry follows a category chosen in the meantime.
     */
    public void onProductsFetchFailed() {
        new Handler().postDelayed(() -> {
            if (isDestroyed()) {
                return;
            }
            try {
                new ProductListHttpTask(this, currentCategoryTag).execute();
            } catch (Exception e) {
                onProductsFetchFailed();
            }
        }, 1000);
    }

    /**
     * Hides the pager while the new category's products load; onProductsFetched shows it again.
     */
    public void onCategorySelected(Category c) {
        setCurrentCategory(c.tag);
        GiftyAnalytics.getInstance(this).sendView(this, "Category: " + c.title);
        pager.setVisibility(View.INVISIBLE);
        indicator.setVisibility(View.INVISIBLE);
        closeNavigationDrawer();
    }

    /**
     * Called with a product view whose tag holds its Product; a view without a tag is ignored.
     */
    public void goToProduct(View productView) {

        Product product = (Product) productView.getTag();
        if (product != null) {

            Intent mIntent = new Intent(GiftyActivity.this, ProductActivity.class);
            // Passes the product's raw JSON, not the Product object, to the product screen.
            mIntent.putExtra(ProductActivity.CONTENT_EXTRA, product.json);
            startActivity(mIntent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            GiftyAnalytics.getInstance(this).sendView(this, " LT Product: " + product.id + " - " + product.name);
        }
    }

    /**
     * Casts the application object, so the app must be declared to run as GiftyApplication.
     */
    public GiftyApplication getApp() {
        return (GiftyApplication) getApplication();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each navigation item finishes this screen before starting the next one, so leaving the
        // target does not return here.
        switch (item.getItemId()) {

            case R.id.menu_item_settings:

                finish();
                Intent mIntent = new Intent(this, SettingsActivity.class);
                startActivity(mIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                GiftyAnalytics.getInstance(this).sendView(this, "Settings");

                return true;
            case R.id.menu_item_faq:

                finish();
                Intent faqIntent = new Intent(this, FAQActivity.class);
                startActivity(faqIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                GiftyAnalytics.getInstance(this).sendView(this, "FAQ");

                return true;
            case R.id.menu_item_news:

                finish();
                Intent Newsintent = new Intent(this, NewsActivity.class);
                startActivity(Newsintent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                return true;
            case R.id.menu_item_wallet:

                finish();
                startActivity(new Intent(this, WalletActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                return true;
            case android.R.id.home:

                GiftyAnalytics.getInstance(this).sendView(this, "Categories List");
                // The action bar's home button opens or closes the category drawer instead of
                // navigating up.
                toggleNavigationDrawer();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the stored language after a configuration change, as onCreate does before
        // inflating the layout.
        getApp().setLanguage(getApp().getLanguage());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Puts a fixed entry in the bundle before the superclass saves its state, so the saved
        // bundle always holds at least one entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Matches the two registrations in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(FinishBroadcastReceiver);
        unregisterReceiver(RestartBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Finishes this screen when a FINISH_ACTION broadcast arrives.
     */
    public class finishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * Restarts this screen on a RESTART_ACTION broadcast by finishing it and starting the intent
     * it was launched with.
     */
    public class restartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reuses the launching intent, so extras such as the category or notification message
            // are delivered again.
            Intent restartIntent = getIntent();
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Passing 0 for both animations suppresses the transition around each finish and
            // start.
            overridePendingTransition(0, 0);
            finish();

            overridePendingTransition(0, 0);
            startActivity(restartIntent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // Configures the action bar so the home button shows and acts as the drawer toggle
            // handled in onOptionsItemSelected.
            bar.setIcon(null);
            bar.setHomeButtonEnabled(true);
            bar.setDisplayShowTitleEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowCustomEnabled(false);
            bar.setDisplayUseLogoEnabled(false);
        }

        // onKeyUp opens this overflow submenu through its id when the hardware menu key is pressed.
        SubMenu submenu = menu.addSubMenu(Menu.NONE, OVERFLOW_MENU_ID, Menu.NONE, "");
        submenu.setIcon(R.drawable.ic_action_overflow);

        Context context = getApplicationContext();
        // Order values 1 to 4 fix the submenu order: settings, FAQ, news, wallet.
        submenu.add(Menu.NONE, R.id.menu_item_settings, 1, context.getString(R.string.menu_settings));
        submenu.add(Menu.NONE, R.id.menu_item_faq, 2, context.getString(R.string.menu_faq));
        submenu.add(Menu.NONE, R.id.menu_item_news, 3, context.getString(R.string.NewsHeading));
        submenu.add(Menu.NONE, R.id.menu_item_wallet, 4, context.getString(R.string.menu_wallet));
        // The overflow entry goes in the action bar when there is room; otherwise the system
        // places it in its own overflow.
        submenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Kept so onKeyUp can open the overflow submenu; it stays null until the menu has been
        // created.
        menuMain = menu;

        return true;
    }

    /**
     * Returns "N/A" when the package lookup fails.
     */
    public static String appVersionName(Context context) {
        String versionName = "N/A";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    //////////////
    // GCM part //
    //////////////

    public void registerOnGCM() {
        // Registration only runs on devices that pass the Play services check and have no stored
        // registration id; an empty id means the device is not yet registered.
        if (GooglePlayGCMUtils.checkGooglePlayServiceSupport(this)) {
            if (GooglePlayGCMUtils.getRegistrationId(this).isEmpty()) {
                new GcmRegistrationTask(this).execute();
            } else {
                Log.i(LOG_TAG, "Device Allredy registered on GCM");
            }
        }
    }

    //--------------------------------------check for updates on startup

    public void checkOrNeedUpdateCache() {
        // Starts the asynchronous task that decides whether the product cache needs refreshing.
        OrNeedUpdateCacheTask task = new OrNeedUpdateCacheTask(this);
        task.execute();
    }

    /**
     * Performs a blocking HTTP request on the calling thread, which is why onCreate relaxes the
     * thread policy.
     */
    public String checkUpdates() {
        Log.w(LOG_TAG,"testing url prefix : "+getApp().getCountryUrlPrefix());
        // The request URL is the api_check_update string resource formatted with the current
        // country prefix.
        String serverUrl = getString(R.string.api_check_update,getApp().getCountryUrlPrefix());
        HttpURLConnection connC = null;
        String firstLine = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            URL server = new URL(serverUrl);
            connC = (HttpURLConnection) server.openConnection();
            BufferedInputStream connInp = new BufferedInputStream(connC.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(connInp));
            String inputRow;
            // Joins all lines without separators before parsing, so the body must be a single JSON
            // object.
            while ((inputRow = reader.readLine()) != null) {
                jsonResults.append(inputRow);
            }
            JSONObject jsonPart = new JSONObject(jsonResults.toString());
            // optString returns an empty string when the key is missing, while any network or
            // parse exception leaves the result null.
            firstLine = jsonPart.optString("products_last_update_time");
            Log.w("Server response", "Cache response : " + jsonResults);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connC != null) {
                // Disconnects even after a failure, since the connection was opened before the
                // reading began.
                connC.disconnect();
            }
        }
        return firstLine;
    }

    public void putTimeToPrefs(String timeToWrite) {
        // Stores the value under "updatetime" in the default shared preferences; apply writes to
        // disk asynchronously.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("updatetime", timeToWrite);
        editor.apply();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Both actions are accepted, although this callback is normally reached with key-up
        // events.
        if (event.getAction() == KeyEvent.ACTION_UP
                || event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back first closes an open drawer; only with the drawer closed does it finish the
            // screen.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (isNavigationDrawerOpen()) {
                    toggleNavigationDrawer();
                } else {
                    finish();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                // The menu key does nothing until onCreateOptionsMenu has stored the menu, but is
                // still reported as handled.
                if (menuMain != null && menuMain.findItem(OVERFLOW_MENU_ID) != null) {
                    menuMain.performIdentifierAction(OVERFLOW_MENU_ID, 0);
                }
                return true;
            }
        }
        // Other keys return false without calling the superclass.
        return false;
    }

    @Override
    public void onCountryHttpTaskCompletes(ArrayList<CountryEntity> countryEntityList, final Dialog dialog) {

        // Fills the dialog passed to CountryHttpTask in onCreate with the country list layout.
        dialog.setContentView(R.layout.coutry_main_layout);
        list = dialog.findViewById(R.id.countrylist);

        // A version code of 0 (also returned when the package lookup fails) or a version name
        // containing TESTERS_VERSION shows every country; other builds show only countries enabled
        // for production.
        if (getVersion() == 0 || getVersionName().contains(CountryArrayAdapter.TESTERS_VERSION)) {

            ArrayAdapter<CountryEntity> adapter2 = new CountryArrayAdapter(this, R.layout.coutry_main_layout, countryEntityList, this);
            // Assign adapter to ListView
            list.setAdapter(adapter2);
            adapter2.notifyDataSetChanged();
        } else {
            // Countries to drop are collected first and removed afterwards, because removing from
            // a list while iterating it with for-each throws ConcurrentModificationException.
            ArrayList<CountryEntity> countryEntityTemp = new ArrayList<CountryEntity>();
            //Check for countryEntitys that are false and delete them from arraylist.
            for (CountryEntity countryEntity : countryEntityList) {
                if (!countryEntity.isEnabledForProduction()) {
                    countryEntityTemp.add(countryEntity);
                }
            }

            // The received list is changed in place, so the caller's list loses the disabled
            // countries too.
            countryEntityList.removeAll(countryEntityTemp);
            // Instanciating an adapter to store each items

            ArrayAdapter<CountryEntity> adapter = new CountryArrayAdapter(this, R.layout.coutry_main_layout, countryEntityList, this);
            // Assign adapter to ListView
            list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        list.setOnItemClickListener((parent, mView, position, id) -> {
            // Saves the chosen position as the default country and clears the GCM registration, so
            // a registration is requested again after the country changes.
            CountryArrayAdapter.setDefaultCountry(GiftyActivity.this, position);
            GooglePlayGCMUtils.clearGCMRegistration(this);
            dialog.dismiss();
            // Finishes and starts a fresh GiftyActivity so the new country prefix is used for
            // every fetch from the start.
            finish();

            Intent mIntent = new Intent(GiftyActivity.this, GiftyActivity.class);
            startActivity(mIntent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });
    }

    /**
     * Returns the version code, or 0 when the package lookup fails.
     */
    public int getVersion() {
        int v = 0;
        try {
            v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Returns the version name, or the fixed fallback string when the package lookup fails.
     */
    public String getVersionName() {
        String v = "qqqqq";
        try {
            v = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * An exception thrown while starting the task is logged only in debug builds and then handled
     * by the retry in onCategoriesFetchFailed.
     */
    public void fetchCategories() {
        try {
            new CategoryListHttpTask(this).execute();
        } catch (Exception e) {
            if (BuildConfig.DEBUG_MODE) {
                e.printStackTrace();
            }
            onCategoriesFetchFailed();
        }
    }

    /**
     * Does nothing when the layout has no drawer or the drawer is already closed.
     */
    private void closeNavigationDrawer() {
        DrawerLayout drawerLayout = findViewById(R.id.a_main_dl);
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Reports false when the layout has no drawer.
     */
    private boolean isNavigationDrawerOpen() {
        boolean ret = false;
        DrawerLayout drawerLayout = findViewById(R.id.a_main_dl);
        if (drawerLayout != null) {
            ret = drawerLayout.isDrawerOpen(GravityCompat.START);
        }
        return ret;
    }

    /**
     * Works on the start-side drawer and does nothing when the layout has no drawer.
     */
    private void toggleNavigationDrawer() {
        DrawerLayout drawerLayout = findViewById(R.id.a_main_dl);
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }
    }
}
