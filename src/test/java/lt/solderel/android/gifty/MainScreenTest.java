/*
 * Robolectric tests that start GiftyActivity against the local ShopServer through the Shop helper.
 * Shop.launch starts the app, Shop.chooseCountry fixes a country, and Shop.await waits for
 * conditions that depend on asynchronous loading. Tests that change the http.proxyPort system
 * property call Shop.server() again in finally, as pointAtShop does before each test.
 */
package lt.solderel.android.gifty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import lt.solderel.android.gifty.gcm.GooglePlayGCMUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

/** The main screen from its launcher start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void pointAtShop() throws Exception {
        Shop.server();
    }

    /**
     * Returns once the pager has an adapter, meaning the first category's products have arrived.
     */
    private static GiftyActivity loaded() throws Exception {
        GiftyActivity activity = (GiftyActivity) Shop.launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        Shop.await(() -> pager.getAdapter() != null);
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the drawer's slide, which Robolectric does not draw, to its end. */
    private static void settle(DrawerLayout drawer) {
        // Twenty steps of 50 ms advance the main looper by one second in total. Each computeScroll
        // call moves the drawer's slide forward.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    @Test
    public void launcherShowsFirstCategoryAfterLaunchScreen() throws Exception {
        ShopServer server = Shop.chooseCountry("lt");
        GiftyActivity activity = (GiftyActivity) Shop.launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Waits until the category request has been made, then advances one second. The pager must
        // still be invisible and the title empty, meaning the launch screen is still showing.
        Shop.await(() -> server.requests().stream().anyMatch(r -> r.contains("/lt/api/categories/")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.INVISIBLE, pager.getVisibility());
        assertEquals("", activity.getSupportActionBar().getTitle().toString());

        Shop.await(() -> pager.getAdapter() != null);
        assertEquals("Top gifts", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals("Red roses", text(activity.getWindow().getDecorView(), R.id.indicator));
        View page = pager.getChildAt(0);
        assertEquals("Red roses", text(page, R.id.product_title));
        assertEquals("29.90 EUR", text(page, R.id.product_price));
        // The server's first category has 30 products, one pager page each.
        assertEquals(30, pager.getAdapter().getCount());
        // Without Play services the push registration stays off.
        String uid = activity.getApp().getUid();
        // No register request carrying this device's uid may reach the server.
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("api/register/?uid=" + uid)));
    }

    @Test
    public void unknownCategoryFromIntentGivesWayToFirstCategory() throws Exception {
        Shop.chooseCountry("lt");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftyActivity.class)
                .putExtra(GiftyActivity.EXTRA_CATEGORY, "no-such-tag");
        GiftyActivity activity = Robolectric.buildActivity(GiftyActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        Shop.await(() -> pager.getAdapter() != null);
        assertEquals("Top gifts", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void privacyPolicyShowsUntilAcceptedAndCancelCloses() throws Exception {
        Shop.chooseCountry("lt");
        GiftyActivity first = (GiftyActivity) Shop.launch();
        // The first launch shows the policy dialog. Its negative button finishes the activity.
        AlertDialog policy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        policy.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());

        // Because the policy was not accepted, the next launch shows a new dialog. After it is
        // accepted, a third launch shows none, so the latest dialog stays the accepted one.
        Shop.launch();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != policy && again.isShowing());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Shop.launch();
        assertEquals(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void drawerListsCategoriesAndPickingOneLoadsIt() throws Exception {
        Shop.chooseCountry("lt");
        GiftyActivity activity = loaded();
        DrawerLayout drawer = activity.findViewById(R.id.a_main_dl);
        ViewGroup rows = activity.findViewById(R.id.fragment_navigation_drawer_ll_container);
        // The drawer has three category rows. Row 1 is "Flowers" and must have an icon background.
        assertEquals(3, rows.getChildCount());
        assertEquals("Flowers", text(rows.getChildAt(1), R.id.category_title));
        assertNotNull(rows.getChildAt(1).findViewById(R.id.category_icon).getBackground());

        // The home item opens the drawer. Clicking a row closes it and loads that category, which
        // has 20 products.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        rows.getChildAt(1).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Flowers", activity.getSupportActionBar().getTitle().toString());
        ViewPager pager = activity.findViewById(R.id.pager);
        Shop.await(() -> pager.getVisibility() == View.VISIBLE && pager.getAdapter().getCount() == 20);
        assertEquals("Tulips", pager.getAdapter().getPageTitle(1).toString());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(drawer);
        // With the drawer open, the first back press only closes the drawer. A second press
        // finishes the activity.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detectedProductionCountryIsTakenSilently() throws Exception {
        ShopServer server = Shop.server();
        GiftyActivity activity = loaded();
        // Without chooseCountry, the detected country "lt" is stored as the country. The loop
        // checks that every dialog shown is an AlertDialog, so no dialog of another type appeared.
        assertEquals(server.countryUrl("lt"), activity.getApp().getCountryUrlPrefix());
        assertEquals("Lietuva", activity.getApp().getCountryName());
        assertEquals("Top gifts", activity.getSupportActionBar().getTitle().toString());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog instanceof AlertDialog);
        }
    }

    @Test
    public void countryDialogListsProductionCountriesAndPickingOneRestarts() throws Exception {
        Shop.server();
        // With http.proxyPort pointed at this second server, the app ends up showing its country
        // list, and the test waits for that list.
        ShopServer undetected = ShopServer.start(0, "");
        try {
            System.setProperty("http.proxyPort", String.valueOf(undetected.port()));
            // A stored token that must be cleared by the country change; the empty-string check
            // below confirms this.
            GooglePlayGCMUtils.storeRegistrationId(RuntimeEnvironment.getApplication(), "old-token");
            GiftyActivity activity = (GiftyActivity) Shop.launch();
            Shop.await(() -> activity.list != null && activity.list.getAdapter() != null);
            ListView list = activity.list;
            assertEquals(2, list.getAdapter().getCount());
            View latvia = list.getAdapter().getView(1, null, list);
            assertEquals("Latvija", text(latvia, R.id.countryname));

            // Picking Latvia stores its URL, name and locale "lv", clears the registration id, and
            // finishes the activity so that a new GiftyActivity starts.
            list.performItemClick(latvia, 1, 1);
            assertEquals(undetected.countryUrl("lv"), activity.getApp().getCountryUrlPrefix());
            assertEquals("Latvija", activity.getApp().getCountryName());
            assertEquals("lv", activity.getApp().getCountryLocale());
            assertEquals("", GooglePlayGCMUtils.getRegistrationId(activity));
            assertTrue(activity.isFinishing());
            Intent started;
            // Skips other started activities until GiftyActivity appears. If none does,
            // getNextStartedActivity returns null and the loop fails with an exception.
            do {
                started = shadowOf(activity).getNextStartedActivity();
            } while (!GiftyActivity.class.getName().equals(started.getComponent().getClassName()));
        } finally {
            undetected.stop();
            Shop.server();
        }
    }

    @Test
    public void changedUpdateTimeRefreshesCountryList() throws Exception {
        ShopServer server = Shop.chooseCountry("lt");
        GiftyActivity activity = loaded();
        // The server's update time is stored after a load, along with a country list that includes
        // Latvia.
        assertEquals("2026-12-01 10:00:00", PreferenceManager.getDefaultSharedPreferences(activity).getString("updatetime", null));
        assertTrue(SettingsAdapter.getCountryUrlList(activity).contains(server.countryUrl("lv")));

        // Replacing the stored list with an empty one survives the next load, since an unchanged
        // update time triggers no new country-list fetch.
        SettingsAdapter.setCountryUrlList("[]", activity);
        loaded();
        assertTrue(SettingsAdapter.getCountryUrlList(activity).isEmpty());

        // A country list that can't be fetched leaves the new update time unstored.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("updatetime").commit();
        // Port 1 makes requests fail. With updatetime removed, the app tries to refresh, and the
        // failed fetch must leave updatetime unset.
        System.setProperty("http.proxyPort", "1");
        try {
            loaded();
        } finally {
            Shop.server();
        }
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("updatetime", null));
    }

    @Test
    public void notificationMessageFromIntentShowsInDialog() throws Exception {
        Shop.chooseCountry("lt");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftyActivity.class)
                .putExtra(GiftyActivity.EXTRA_NOTIFICATION_MESSAGE, "Your gift was delivered");
        GiftyActivity activity = Robolectric.buildActivity(GiftyActivity.class, intent).setup().get();
        // The message extra is shown by the dialog fragment tagged "notificationDialog" in its
        // standard message view.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("notificationDialog");
        assertEquals("Your gift was delivered", text(fragment.getDialog().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void deepLinkOpensMainScreenOnlyAsTaskRoot() {
        // As task root, DeeplinkActivity finishes and starts GiftyActivity. When it is not the
        // task root, it finishes without starting anything.
        Activity root = Robolectric.buildActivity(DeeplinkActivity.class).setup().get();
        assertTrue(root.isFinishing());
        assertEquals(GiftyActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<DeeplinkActivity> controller =
                Robolectric.buildActivity(DeeplinkActivity.class);
        shadowOf(controller.get()).setIsTaskRoot(false);
        Activity covered = controller.setup().get();
        assertTrue(covered.isFinishing());
        assertEquals(null, shadowOf(covered).getNextStartedActivity());
    }
}
