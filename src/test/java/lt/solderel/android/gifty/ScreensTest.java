/*
 * Drives whole screens under Robolectric against the local shop server that Shop starts and routes
 * all HTTP and HTTPS traffic through as a proxy. Covered are the FAQ, the settings language
 * picker, menu and key navigation, the no-connection screen and its retries, and push
 * registration. HTTP tasks finish on other threads, so tests wait with Shop.await, which advances
 * the main looper's clock until a condition holds. Started activities are read from Robolectric's
 * shadow queues, and each read drains them. The server, application and default preferences are
 * shared between tests, so each test sets the country it relies on first.
 */
package lt.solderel.android.gifty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lt.solderel.android.gifty.gcm.GcmRegistrationTask;
import lt.solderel.android.gifty.gcm.GooglePlayGCMUtils;
import lt.solderel.android.gifty.http.CategoryListHttpTask;
import lt.solderel.android.gifty.http.HandlePushNotificationTask;
import lt.solderel.android.gifty.http.HttpTask;
import lt.solderel.android.gifty.http.ProductListHttpTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

/** FAQ, settings, menus, no connection and push. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs before every test so the proxy properties point at the shared server even when a test
     * never chooses a country.
     */
    @Before
    public void pointAtShop() throws Exception {
        Shop.server();
    }

    private static String text(View root, int id) {
        // The cast is unchecked, so the id must name a TextView inside root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String nextStarted(android.app.Activity activity) {
        // Takes one intent off this activity's queue. It gives null when nothing was started, and
        // each call uses up one entry.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Classes of the activities started so far, oldest first. */
    private static List<Intent> started() {
        // Draining the application's queue means a later call returns only activities started
        // since this one. Whole intents are kept so callers can read extras.
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            intents.add(intent);
        }
        return intents;
    }

    @Test
    public void faqListsQuestionsAndOpensAnswer() throws Exception {
        Shop.chooseCountry("lt");
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        ListView list = faq.findViewById(R.id.flist);
        // The list fills only after the FAQ request returns. Row 0 is a header, and row 2 is a
        // question.
        Shop.await(() -> list.getAdapter().getCount() == 4);
        assertEquals("Dažnai užduodami klausimai", text(list.getAdapter().getView(0, null, list), R.id.faqitem_header_text));
        View second = list.getAdapter().getView(2, null, list);
        assertEquals("How do I pay?", text(second, R.id.faq_item_text));

        // The intent this click starts is fed straight into FAQSingleActivity, which shows the
        // question and answer it carries.
        list.performItemClick(second, 2, 2);
        Intent answer = shadowOf(faq).getNextStartedActivity();
        FAQSingleActivity single = Robolectric.buildActivity(FAQSingleActivity.class, answer).setup().get();
        assertEquals("How do I pay?", text(single.getWindow().getDecorView(), R.id.question));
        assertEquals("By bank link over mobile data.", text(single.getWindow().getDecorView(), R.id.answer));

        // A question with no answer makes the screen finish at once.
        Intent withoutAnswer = new Intent(faq, FAQSingleActivity.class).putExtra(FAQSingleActivity.EXTRA_QUESTION, "?");
        assertTrue(Robolectric.buildActivity(FAQSingleActivity.class, withoutAnswer).setup().get().isFinishing());
    }

    @Test
    public void languageRowShowsAndPickingLanguageRelocalises() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.settingslist);
        // The header row is in Lithuanian, the default language.
        assertEquals("Kalba", text(list.getAdapter().getView(0, null, list), R.id.faqitem_header_text));
        View languageRow = list.getAdapter().getView(1, null, list);
        assertEquals("Lietuvių", text(languageRow, R.id.value));

        // Clicking the row opens a dialog whose choice 1 is English, as the later assertions show.
        languageRow.performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        // Runs the posted work so the language change takes effect before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", settings.getApp().getLanguage());
        // Strings from the application context switch language too, not only the settings
        // screen's.
        Context app = GiftyApplication.getInstance().getApplicationContext();
        assertEquals("Language", app.getString(R.string.faq_settings_title));

        // A new settings screen shows English in both its value and its header.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView listAgain = again.findViewById(R.id.settingslist);
        assertEquals("English", text(listAgain.getAdapter().getView(1, null, listAgain), R.id.value));
        assertEquals("Language", text(listAgain.getAdapter().getView(0, null, listAgain), R.id.faqitem_header_text));
    }

    @Test
    public void menusOpenScreensAndBackReturnsToMain() throws Exception {
        Shop.chooseCountry("lt");
        int[] items = {R.id.menu_item_settings, R.id.menu_item_faq, R.id.menu_item_news, R.id.menu_item_wallet};
        Class<?>[] screens = {SettingsActivity.class, FAQActivity.class, NewsActivity.class, WalletActivity.class};
        for (int i = 0; i < items.length; i++) {
            // A fresh main screen is built for each item, because every menu action finishes the
            // screen that runs it.
            GiftyActivity main = Robolectric.buildActivity(GiftyActivity.class).setup().get();
            // Runs posted main-thread work before the toolbar's menu is read.
            shadowOf(Looper.getMainLooper()).idle();
            Menu menu = ((Toolbar) main.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
            menu.performIdentifierAction(items[i], 0);
            // Main finishes when it opens another screen, so the other screens get back by
            // starting main again, as the news home button and the FAQ back key show below.
            assertTrue(main.isFinishing());
            assertEquals(screens[i].getName(), nextStarted(main));
        }

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(settings).clickMenuItem(R.id.menu_item_faq);
        assertEquals(FAQActivity.class.getName(), nextStarted(settings));
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        shadowOf(news).clickMenuItem(android.R.id.home);
        assertTrue(news.isFinishing());
        assertEquals(GiftyActivity.class.getName(), nextStarted(news));
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        // The menu key is consumed, since onKeyUp returns true.
        assertTrue(faq.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        faq.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(faq.isFinishing());
        assertEquals(GiftyActivity.class.getName(), nextStarted(faq));
    }

    @Test
    public void serverErrorOpensNoInternetScreenAndCategoriesAreRetried() throws Exception {
        ShopServer server = Shop.server();
        ((GiftyApplication) RuntimeEnvironment.getApplication()).setCountryUrlPrefix(server.countryUrl("xx"));
        ActivityController<GiftyActivity> main = Robolectric.buildActivity(GiftyActivity.class).setup();
        List<Intent> noInternet = new ArrayList<>();
        // Waiting for at least two no-connection screens shows that the failed category request is
        // retried.
        Shop.await(() -> {
            started().stream().filter(i -> i.getComponent().getClassName().equals(NoInternetActivity.class.getName()))
                    .forEach(noInternet::add);
            return noInternet.size() >= 2;
        });
        // The first failure carries the HTTP status 404 in its HTTP_ERROR extra.
        assertEquals(404, noInternet.get(0).getIntExtra(HttpTask.HTTP_ERROR, 0));
        // After the failure the country prefix no longer holds the "xx" URL but a fixed one.
        assertEquals("https://store.example/", ((GiftyApplication) RuntimeEnvironment.getApplication()).getCountryUrlPrefix());
        NoInternetActivity screen = Robolectric.buildActivity(NoInternetActivity.class, noInternet.get(0)).setup().get();
        // A 404 selects the server-error text, which is Lithuanian here.
        assertEquals("Serverio klaida", text(screen.getWindow().getDecorView(), R.id.no_internet_text));

        // Once the main screen is destroyed, the retries stop.
        main.pause().stop().destroy();
        // This first round lets requests already in flight finish. The drain that follows discards
        // what they started.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        started();
        // After a longer second round nothing new may be started, so destroying main stopped the
        // retry loop.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertTrue(started().isEmpty());
    }

    @Test
    public void bodyThatIsNoListFailsLikeAFailedRequest() throws Exception {
        Shop.chooseCountry("lt");
        GiftyActivity main = Robolectric.buildActivity(GiftyActivity.class).setup().get();
        // Both bodies are passed to onTaskSuccess directly, with no network involved. A non-list
        // body and an empty body each open the no-connection screen.
        new CategoryListHttpTask(main).onTaskSuccess(main, "<html>maintenance</html>");
        new ProductListHttpTask(main, "top").onTaskSuccess(main, "");
        List<String> opened = new ArrayList<>();
        started().forEach(i -> opened.add(i.getComponent().getClassName()));
        assertEquals(List.of(NoInternetActivity.class.getName(), NoInternetActivity.class.getName()), opened);
    }

    @Test
    public void noInternetButtonRestartsMainAndBackFinishesIt() throws Exception {
        ((GiftyApplication) RuntimeEnvironment.getApplication()).setCountryUrlPrefix("http://127.0.0.1:1/");
        GiftyActivity main = Robolectric.buildActivity(GiftyActivity.class).setup().get();
        Intent failure = null;
        // await with a condition that always holds runs only one looper step, so the loop repeats
        // until the failure screen has been started.
        while (failure == null) {
            Shop.await(() -> true);
            failure = started().stream().filter(i -> i.getComponent().getClassName().equals(NoInternetActivity.class.getName()))
                    .findFirst().orElse(null);
        }
        // The extra reads 0, the same value getIntExtra returns when the extra is absent.
        assertEquals(0, failure.getIntExtra(HttpTask.HTTP_ERROR, 0));
        NoInternetActivity screen = Robolectric.buildActivity(NoInternetActivity.class, failure).setup().get();
        assertEquals("Nėra interneto ryšio", text(screen.getWindow().getDecorView(), R.id.no_internet_text));

        // The button is found as the third child of the text's parent, so this depends on the
        // layout's order.
        ViewGroup content = (ViewGroup) screen.findViewById(R.id.no_internet_text).getParent();
        // The click finishes the screen and schedules an alarm. Firing that alarm's PendingIntent
        // and then idling finishes the running main and starts a new one.
        content.getChildAt(2).performClick();
        assertTrue(screen.isFinishing());
        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertEquals(GiftyActivity.class.getName(), started().get(0).getComponent().getClassName());

        GiftyActivity second = Robolectric.buildActivity(GiftyActivity.class).setup().get();
        NoInternetActivity again = Robolectric.buildActivity(NoInternetActivity.class).setup().get();
        // Back does the same as the button: its alarm restarts main, which finishes the second
        // main screen.
        again.onBackPressed();
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void pushRegistrationStoresTokenOnlyWhenServerAccepts() throws Exception {
        ShopServer server = Shop.chooseCountry("lt");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        GiftyActivity main = Robolectric.buildActivity(GiftyActivity.class).setup().get();
        String uid = main.getApp().getUid();
        new GcmRegistrationTask(main).execute();
        // The token is reported off the main thread: its looper is not run while waiting here.
        for (int i = 0; i < 250 && server.registeredToken(uid) == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(server.registeredToken(uid));
        // The token reaches the server first and is stored locally by a callback on the main
        // looper, hence this second wait.
        Shop.await(() -> !GooglePlayGCMUtils.getRegistrationId(main).isEmpty());
        assertEquals(server.registeredToken(uid), GooglePlayGCMUtils.getRegistrationId(main));

        // Only the stored country preference is pointed at "xx", so the task reads its URL from
        // there. The server then turns the registration down.
        GooglePlayGCMUtils.clearGCMRegistration(main);
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString(GiftyApplication.PREF_COUNTRY_URL, server.countryUrl("xx")).commit();
        new GcmRegistrationTask(main).execute();
        Shop.await(() -> server.requests().stream().anyMatch(r -> r.contains("/xx/api/register/")));
        // One more looper step lets the failure callback run, and the token must stay empty.
        Shop.await(() -> true);
        assertEquals("", GooglePlayGCMUtils.getRegistrationId(main));
    }

    @Test
    public void pushSwitchIsPostedAndStored() throws Exception {
        ShopServer server = Shop.chooseCountry("lt");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each switch is posted per device id and, once the server has it, mirrored into the push
        // preference.
        new HandlePushNotificationTask("disabled", "device-7", settings).execute();
        Shop.await(() -> "disabled".equals(server.pushSetting("device-7")));
        Shop.await(() -> !SettingsAdapter.getNotificationPrefs(SettingsAdapter.PREF_PUSH_KEY, settings));

        new HandlePushNotificationTask("enabled", "device-7", settings).execute();
        Shop.await(() -> "enabled".equals(server.pushSetting("device-7")));
        Shop.await(() -> SettingsAdapter.getNotificationPrefs(SettingsAdapter.PREF_PUSH_KEY, settings));
        // A device that was never posted has no setting on the server.
        assertNull(server.pushSetting("device-8"));
    }
}
