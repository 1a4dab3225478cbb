/*
 * Robolectric tests of PaymentActivity's WebView page and of the gift SMS with its send and
 * delivery results. Before each test the "lt" shop is chosen, ANDROID_ID is set to "device-1" and
 * the Contacts provider and an SMS service are registered. pay then drives ProductTest's helpers
 * through the product, contact 2 and checkout, and builds PaymentActivity from the intent that
 * checkout started. Tests fetch server pages over HTTP with get, find the bank return link with
 * payLink, and call WebViewClient callbacks and the JavaScript bridge directly. result replays the
 * send and delivery PendingIntents, while smsStatus and news read GiftySQLite after each step.
 */
package lt.solderel.android.gifty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.internal.telephony.ISms;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lt.solderel.android.gifty.data.GiftySQLite;
import lt.solderel.android.gifty.entities.NewsEntity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import shopserver.ShopServer;

/** The payment page and the gift SMS with its send and delivery results. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private ShopServer server;
    /**
     * Set by pay and kept so that the payment result can later be handed back to the product
     * screen.
     */
    private ProductActivity product;
    private Intent order;

    @Before
    public void orderCinemaTicket() throws Exception {
        server = Shop.chooseCountry("lt");
        // "device-1" appears as both uid and device in the payment URL, and it starts the string
        // that is hashed with md5.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        smsService();
    }

    /**
     * Robolectric shadows SmsManager's sending but registers no SMS service, which
     * SmsManager.divideMessage asks for its subscription: this adds one answering defaults.
     */
    static void smsService() throws Exception {
        // binderServices and addBinderService are private statics of ShadowServiceManager, so both
        // are reached through reflection with setAccessible.
        Field services = ShadowServiceManager.class.getDeclaredField("binderServices");
        services.setAccessible(true);
        Method add = ShadowServiceManager.class.getDeclaredMethod("addBinderService", Map.class, String.class, Class.class);
        add.setAccessible(true);
        // Registers ISms under the name "isms" in the shadow's service map.
        add.invoke(null, services.get(null), "isms", ISms.class);
        // Makes TelephonyManager look the service up again instead of using a handle cached before
        // the registration.
        TelephonyManager.disableServiceHandleCaching();
    }

    private PaymentActivity pay(String senderName) throws Exception {
        // Product 102 with contact 2 gives recipient Jonas and phone "+370 600 00002", which later
        // assertions expect.
        product = ProductTest.openProduct("Cinema ticket for two");
        ProductTest.pickContact(product, 2);
        ((EditText) product.findViewById(R.id.product_sender_name)).setText(senderName);
        product.findViewById(R.id.checkout).performClick();
        // The intent started for result is kept in order, so its query can be checked and it can
        // be answered to the product screen.
        order = shadowOf(product).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PaymentActivity.class, order).setup().get();
    }

    private static WebView webView(Activity activity) {
        // Assumes the WebView is the first child of the content view; any other layout makes the
        // cast fail.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String get(String url) throws Exception {
        // Getting the input stream throws IOException on an HTTP error status, so a failing page
        // fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Follows the payment page's pay link on the stand-in, as the bank would, and returns it. */
    private static String payLink(WebView webView) throws Exception {
        // Takes the first href that contains service, any character, then bank_return, as the
        // regex's dot matches any character.
        Matcher pay = Pattern.compile("href=\"([^\"]*service.bank_return[^\"]*)\"").matcher(get(shadowOf(webView).getLastLoadedUrl()));
        assertTrue(pay.find());
        return pay.group(1);
    }

    private static String smsStatus(String giftId) {
        try (Cursor cursor = GiftySQLite.getInstance().getReadableDatabase()
                .rawQuery("SELECT status FROM sms_gift WHERE gift_id = ?", new String[]{giftId})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Keeps the order that getNewsFromDatabase returns, so tests read the payment news at 0 and
     * the delivery news at 1.
     */
    private static ArrayList<String> news() {
        ArrayList<String> values = new ArrayList<>();
        for (Object entry : GiftySQLite.getInstance().getNewsFromDatabase()) {
            values.add(((NewsEntity) entry).getValue());
        }
        return values;
    }

    /** Delivers an SMS result as Android does: the PendingIntent's broadcast with a result code. */
    private static void result(android.app.PendingIntent pendingIntent, int code) {
        // The initial code reaches receivers as the broadcast's result code, as it would for an
        // SMS result; idle runs them before the method returns.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(shadowOf(pendingIntent).getSavedIntent(),
                null, null, null, code, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paidPageRecordsNewsLogsPurchaseAndClosesProduct() throws Exception {
        PaymentActivity payment = pay("Rasa");
        WebView webView = webView(payment);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The query from ProductActivity already ends with "&", so "version=2.7.0" follows it
        // directly.
        assertEquals(server.countryUrl("lt") + "payment/?uid=device-1&device=device-1&hash="
                + PaymentActivity.md5("device-1gifty-payment-salt") + "&" + order.getStringExtra(PaymentActivity.EXTRA_QUERY)
                + "version=2.7.0&lang=lt", url);
        assertTrue(get(url).contains("Cinema ticket for two: 15.00 EUR"));

        // Reporting the bank return page as started records the news and logs the purchase with
        // item_id=102.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, payLink(webView), null);
        assertEquals("Padovanojote a cinema ticket for two gavėjui Jonas", news().get(0));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("purchase") && log.msg.contains("item_id=102")));

        // Home sets RESULT_OK, and handing that result to the product screen makes it finish.
        shadowOf(payment).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        shadowOf(product).receiveResult(order, Activity.RESULT_OK, null);
        assertTrue(product.isFinishing());
    }

    @Test
    public void nonHttpLinkOpensAnotherApp() throws Exception {
        WebView webView = webView(pay("Rasa"));
        Uri tel = Uri.parse("tel:+37060000002");
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        // Registers an app for ACTION_VIEW on the tel URI so that the link resolves to an
        // activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, tel), dialer);
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return tel; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return null; }
        };
        // Returning true means the WebView does not load the tel URI; the app starts an activity
        // with it instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(tel, started.getData());
    }

    @Test
    public void bridgeSendsGiftSmsAndReceiversTrackIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Turns on the SMS checkbox preference before the page is opened.
        SettingsAdapter.putNotificationPrefs(SettingsAdapter.PREF_SMS_CHECK_BOX_PARAM_KEY, true, app);
        // The long sender name makes the gift text long enough for SmsManager to split it into two
        // parts.
        String longName = "Rasa and all the friends from the old school in Kaunas who wanted to send this together with the neighbours, the teachers and the whole basketball team";
        WebView webView = webView(pay(longName));
        String paid = payLink(webView);
        Matcher call = Pattern.compile("getSmsText\\((\"[^\"]*\"), (\"[^\"]*\")\\)").matcher(get(paid));
        assertTrue(call.find());
        // Wraps the two quoted arguments in a JSON array so that escapes in the page's JavaScript
        // literals are decoded.
        JSONArray args = new JSONArray("[" + call.group(1) + "," + call.group(2) + "]");
        String giftId = args.getString(0);
        // The page calls getSmsText on the "smsData" bridge, and the test calls it the same way
        // through reflection.
        Object bridge = shadowOf(webView).getJavascriptInterface("smsData");
        java.lang.reflect.Method getSmsText = bridge.getClass().getMethod("getSmsText", String.class, String.class);

        // Prefixing another host makes the same path a foreign page, and after that the bridge
        // must send nothing.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://other.example/" + paid, null);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentMultipartTextMessageParams();
        getSmsText.invoke(bridge, giftId, args.getString(1));
        assertNull(sms.getLastSentMultipartTextMessageParams());

        shadowOf(webView).getWebViewClient().onPageStarted(webView, paid, null);
        getSmsText.invoke(bridge, giftId, args.getString(1));
        ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
        // The SMS goes to the contact's formatted number, and its two parts joined back give
        // exactly the page's text.
        assertEquals("+370 600 00002", sent.getDestinationAddress());
        assertEquals(2, sent.getParts().size());
        assertEquals(args.getString(1), String.join("", sent.getParts()));
        // Status "0" right after sending, then "1" on a successful send result and "4" on a
        // delivery result, as asserted below.
        assertEquals("0", smsStatus(giftId));
        assertEquals("Padovanojote a cinema ticket for two gavėjui Jonas", news().get(0));
        assertEquals("content://sms/sent", shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri().toString());

        // A successful send sets PREF_SMS_SENT_KEY and starts CroonService.
        result(sent.getSentIntents().get(0), Activity.RESULT_OK);
        assertEquals("1", smsStatus(giftId));
        assertTrue(SettingsAdapter.getNotificationPrefs(SettingsAdapter.PREF_SMS_SENT_KEY, app));
        assertEquals("lt.solderel.android.gifty.data.CroonService",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Delivery adds a second news entry and posts a "Dovana pristatyta" notification whose
        // channel exists.
        result(sent.getDeliveryIntents().get(0), Activity.RESULT_OK);
        assertEquals("4", smsStatus(giftId));
        assertEquals("Jonas gavo jūsų dovaną Cinema ticket for two", news().get(1));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification delivered = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Dovana pristatyta", delivered.extras.getString("android.title"));
        assertNotNull(notifications.getNotificationChannel(delivered.getChannelId()));
        assertFalse(server.paidOrders().isEmpty());
    }
}
