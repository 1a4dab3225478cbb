/*
 * Runs a gift payment inside a WebView and sends the gift SMS once the payment page asks for it.
 * onCreate reads the gift and recipient details from the launching intent, builds a signed payment
 * URL from a string resource and loads it. The WebViewClient hands non-web links to other apps.
 * When a page whose URL contains the return fragment starts, it marks the payment successful, may
 * record a news entry and logs a purchase event. A JavaScript bridge named "smsData" lets pages on
 * the payment host call sendSMS. The static recipient field is written by onCreate and read by
 * sendSMS, so sendSMS always uses the recipient set most recently.
 */
package lt.solderel.android.gifty;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.fedorvlasov.lazylist.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;

import lt.solderel.android.gifty.data.GiftySQLite;
import lt.solderel.android.gifty.ganalytics.GiftyAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends LocalizationActivity {
    public static final String EXTRA_QUERY = "PaymentActivity/query";
    public static final String GIFT_ID = "giftId";
    public static final String GIFT_CURRENCY = "giftCurrency";
    public static final String GIFT_PRICE = "giftPrice";
    public static final String GIFT_NAME = "giftname";
    public static final String GIFT_NAME_ACCUS = "accusname";
    public static final String RECIPIENT_NAME = "repname";
    public static final String RECIPIENT_PHONE_NR = "recipientphone";
    public static final String MESSAGE_TIME = "messagesenttime";
    /**
     * Matched with contains() against the whole starting URL, so the text may appear anywhere in
     * host, path or query.
     */
    private static final String SUCCESS_URL_FRAGMENT = "service.bank_return";
    /**
     * Broadcast actions for the sent and delivered reports attached to every SMS part; the intent
     * extras below travel with them.
     */
    static String SENT_SMS_ACTION = "lt.solderel.android.gifty.SENT_SMS_ACTION";
    static String DELIVERED_SMS_ACTION = "lt.solderel.android.gifty.DELIVERED_SMS_ACTION";
    static final String MESSAGE_SIZE = "smsmessagesize";
    static final String MESAGE_DATA = "messagedata";
    static final String MESAGE_ACUSSNAME = "messageacussname";
    static final String MESAGE_RECIPIENT = "messagerecipient";
    public static final String MESSAGE_GIFTID = "smsgiftid";
    private WebView wvContent;
    private String paymentHost;
    /**
     * Written in onPageStarted and read from the JavaScript bridge, which the WebView calls on a
     * background thread, hence volatile.
     */
    private volatile String currentPageUrl;
    /**
     * Once set to true it is never reset, and it decides the result code returned when the user
     * navigates up.
     */
    private boolean wasPaymentSuccessful = false;
    /**
     * These defaults are overwritten in onCreate by intent extras, which become null when the
     * launcher did not supply them.
     */
    public String productaccusname = "Not indicated gift error";
    public String productName = "Productname";
    public Integer productId = 0;
    public String productCurrency = "ProductCurrency";
    public String productPrice = "ProductPrice";
    public String recipientphone = "norecipientphonenr";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        GiftyAnalytics.getInstance(this).sendView(this, "Payments");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(R.drawable.ic_gifty_logo_white);
            actionBar.setDisplayUseLogoEnabled(true);
        }

        // The uid is passed twice and also hashed with a resource salt, so the server can check
        // the request against the same salted MD5.
        String uid = ((GiftyApplication) getApplication()).getUid();
        String query = this.getIntent().getStringExtra(EXTRA_QUERY);
        productId = this.getIntent().getIntExtra(GIFT_ID, 0);
        productCurrency = this.getIntent().getStringExtra(GIFT_CURRENCY);
        productPrice = this.getIntent().getStringExtra(GIFT_PRICE);
        productName = this.getIntent().getStringExtra(GIFT_NAME);
        productaccusname = this.getIntent().getStringExtra(GIFT_NAME_ACCUS);
        recipient = this.getIntent().getStringExtra(RECIPIENT_NAME);
        recipientphone = this.getIntent().getStringExtra(RECIPIENT_PHONE_NR);
        log("Query=" + query);
        String url = null;
        try {
            // Argument order must match the placeholders in R.string.api_payment: country prefix,
            // uid, uid, hash, query, app version, language and an empty last value. If formatting
            // throws, url stays null.
            url = getString(
                    R.string.api_payment,
                    getApp().getCountryUrlPrefix(),
                    uid,
                    uid,
                    md5(uid + getString(R.string.api_payment_salt)),
                    query,
                    GiftyActivity.appVersionName(this),
                    getApp().getLanguage(),
                    ""
            );
        } catch (Exception e) {
            e.printStackTrace();
        }


        log("Loading url=" + url);
        // Fixed once per activity; a null url leaves paymentHost null, which makes isPaymentPage
        // reject every bridge call.
        paymentHost = url != null ? Uri.parse(url).getHost() : null;

        try {
            // If building the WebView with the activity context throws
            // Resources.NotFoundException, it is retried with the application context.
            wvContent = new WebView(this);
        } catch (Resources.NotFoundException e) {
            wvContent = new WebView(getApplicationContext());
        }
        WebSettings settings = wvContent.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // JavaScript and DOM storage are needed both by the payment pages and by the smsData
        // bridge below.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);

        wvContent.setWebViewClient(

                new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // This String overload is only acted on below API 24; from N on the
                        // WebResourceRequest overload handles the same check.
                        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N && handleShouldOverrideUrlLoading(url) ) return true;
                        return super.shouldOverrideUrlLoading( view, url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request ) {
                        // A missing request or URL leaves strUrl null, which
                        // handleShouldOverrideUrlLoading treats as not handled.
                        String strUrl = null;
                        if ( request != null && request.getUrl() != null )
                            strUrl = request.getUrl().toString();
                        if ( handleShouldOverrideUrlLoading( strUrl) ) return true;
                        return super.shouldOverrideUrlLoading( view, request);
                    }

                    @Override
                    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                        // Stored before the success check so the bridge always judges the page
                        // that is loading now.
                        currentPageUrl = url;
                        if (url.contains(SUCCESS_URL_FRAGMENT) ) {
                            wasPaymentSuccessful = true;
                            // With the SMS preference off, the news entry is written here with
                            // empty data. With it on, sendSMS writes it with the JSON data
                            // instead, so each path records one entry.
                            if(!SettingsAdapter.getNotificationPrefs(SettingsAdapter.PREF_SMS_CHECK_BOX_PARAM_KEY, PaymentActivity.this)) {
                                GiftySQLite giftySQLite = GiftySQLite.getInstance();
                                final Calendar calendar = Calendar.getInstance();
                                // There is no GiftID to Identify
                                log("onPageStarted() url=" + url);

                                giftySQLite.putNewsToDatabase(
                                        GiftySQLite.NEWS_SEND_GIFT_KEY,
                                        String.valueOf(calendar.getTimeInMillis()),
                                        getString(R.string.NewsSendProduct, productaccusname, recipient),
                                        ""
                                );
                            }
                            // Logged each time a matching page starts, whatever the SMS
                            // preference.
                            logPurchasedEvent();
                        }
                    }

                }

        );

        // Pages reach this object as window.smsData and call smsData.getSmsText(giftId, smsText).
        wvContent.addJavascriptInterface(
                new Object() {
                    @JavascriptInterface
                    public void getSmsText(String giftId, String smsText) {
                        // Calls from any page whose host differs from the payment URL's host are
                        // ignored.
                        if (!isPaymentPage(currentPageUrl)) return;
                        if(SettingsAdapter.getNotificationPrefs(SettingsAdapter.PREF_SMS_CHECK_BOX_PARAM_KEY, PaymentActivity.this)) {
                            // The phone number comes from the launching intent, not from the page;
                            // only the gift id and text are taken from JavaScript.
                            sendSMS(recipientphone, smsText, giftId, PaymentActivity.this, productaccusname, true, productName);
                        }
                    }
                }, "smsData");

        setContentView(wvContent);
        wvContent.loadUrl(url);
    }

    /**
     * Compares hosts case-insensitively, so a page on PAY.HOST matches a payment URL on pay.host;
     * any null input gives false.
     */
    private boolean isPaymentPage(String pageUrl) {
        if (pageUrl == null || paymentHost == null) return false;
        String host = Uri.parse(pageUrl).getHost();
        return paymentHost.equalsIgnoreCase(host);
    }

    private void logPurchasedEvent() {
        GiftyAnalytics.getInstance(PaymentActivity.this).logPurchaseFirebaseEvent(productId, productName, productCurrency, productPrice);
    }

    @SuppressWarnings("deprecation")
    private boolean handleShouldOverrideUrlLoading( String url ) {
        if ( url == null || url.isEmpty() ) return false;
        if ( ! ( url.startsWith( "http://" ) || url.startsWith( "https://" ) || url.startsWith( "www." ) ) ) {
            try  {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                PackageManager packageManager = PaymentActivity.this.getPackageManager();
                if ( packageManager == null || intent.resolveActivity(packageManager) == null ) return false;
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (BuildConfig.DEBUG_MODE) e.printStackTrace();
            }
        }
        return false;

    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity goes away; wvContent is null afterwards.
        wvContent.destroy();
        wvContent = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // ProductActivity closes itself only on RESULT_OK for its payment request, so this
                // choice decides whether the product screen stays open.
                if (wasPaymentSuccessful) setResult(Activity.RESULT_OK); else setResult(Activity.RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the digest as 32 lowercase hex characters, or an empty string if MD5 is unavailable.
     * Each byte gives two digits: 0xA3 masks to 0xA0, shifts to 10 for 'a', and its low nibble 3
     * gives '3', making "a3".
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes(StandardCharsets.UTF_8), 0, s.length());
            byte[] digestBytes = digest.digest();
            // Two hex characters per digest byte: 16 bytes give capacity 32.
            StringBuilder sb = new StringBuilder(digestBytes.length << 1);
            for (byte digestByte : digestBytes) {
                // Masking before shifting avoids sign extension of negative bytes, keeping
                // highNibble in 0..15.
                int highNibble = digestByte & 0xf0;
                highNibble = highNibble >> 4;
                sb.append(Character.forDigit(highNibble, 16));
                int lowNibble = digestByte & 0x0f;
                sb.append(Character.forDigit(lowNibble, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Writes nothing in release builds; debug builds use error level so the messages stand out.
     */
    private static void log(String message) {
        if (BuildConfig.DEBUG_MODE) {
            Log.e("PaymentActivity", message);
        }
    }

    public GiftyApplication getApp() {
        return (GiftyApplication) getApplication();
    }

    /**
     * Shared static state: recipient is set by onCreate and read by sendSMS; parts is replaced on
     * every sendSMS call.
     */
    static String recipient;
    static ArrayList<String> parts;

    /**
     * Builds a JSON summary, splits the text into SMS parts and attaches the same sent and
     * delivered broadcasts to every part. It stores the message as pending in GiftySQLite,
     * optionally adds a news entry, sends the SMS and copies it into the system sent box.
     */
    public static void sendSMS(String recipientPhone, String messageText, String giftId, final Context context, String accusname, boolean sendNews, String giftName) {
        String messageData  = "";

        try {
            messageData = PaymentActivity.convertToJSONArrayString(giftId, recipient, messageText, recipientPhone, accusname, giftName);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON failure the broadcasts and news entry carry this fixed text instead of the
            // array.
            messageData = "Data Convertation Error Please Contact Gifty Support";
        }

        SmsManager smsManager = SmsManager.getDefault();
        // Splits the text so each part fits one SMS; the part count goes into both broadcasts so a
        // receiver can tell how many reports to expect.
        parts = smsManager.divideMessage(messageText);
        ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        ArrayList<PendingIntent> deliveredIntents = new ArrayList<>();
        // The same timestamp goes into both intents and the database row, tying later reports to
        // this message.
        final String messageSentTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
        GiftySQLite giftySQLite = GiftySQLite.getInstance();

        Intent sendIntent = new Intent(SENT_SMS_ACTION);
        sendIntent.putExtra(MESSAGE_GIFTID, giftId);
        sendIntent.putExtra(MESSAGE_SIZE, parts.size());
        sendIntent.putExtra(MESAGE_DATA, messageData);
        sendIntent.putExtra(MESAGE_ACUSSNAME, accusname);
        sendIntent.putExtra(MESAGE_RECIPIENT, recipient);
        sendIntent.putExtra(RECIPIENT_PHONE_NR, recipientPhone);
        sendIntent.putExtra(MESSAGE_TIME, messageSentTime);

        // Request code 0 and a fixed action mean every call targets the same PendingIntent, since
        // extras do not distinguish PendingIntents. Whether newer extras replace older ones
        // depends on the flag from Utils.
        final PendingIntent pendingIntentSend = PendingIntent.getBroadcast(context.getApplicationContext(), 0, sendIntent, Utils.getCurrentPendingIntentFlag());

        Intent deliveryIntent = new Intent(DELIVERED_SMS_ACTION);
        deliveryIntent.putExtra(MESSAGE_GIFTID, giftId);
        deliveryIntent.putExtra(MESSAGE_SIZE, parts.size());
        deliveryIntent.putExtra(MESAGE_DATA, messageData);
        deliveryIntent.putExtra(MESAGE_ACUSSNAME, accusname);
        deliveryIntent.putExtra(MESAGE_RECIPIENT, recipient);
        deliveryIntent.putExtra(RECIPIENT_PHONE_NR, recipientPhone);
        deliveryIntent.putExtra(MESSAGE_TIME, messageSentTime);
        deliveryIntent.putExtra(GIFT_NAME, giftName);

        final PendingIntent pendingIntentDelivery = PendingIntent.getBroadcast(context.getApplicationContext(), 0, deliveryIntent, Utils.getCurrentPendingIntentFlag());

        // Stored with status "0" before sending, so the row exists when the first report arrives.
        giftySQLite.putSmsGiftData(giftId, messageSentTime, "0", recipient, recipientPhone, messageText, accusname);
        // The same pending intents are used for every message part
        for(int i =0; i<parts.size(); i++){
            log("TESTING sms parts data gift id  messagetime : " + messageSentTime);
            log("TESTING sms parts data gift id : " + giftId);
            log("TESTING sms parts data gift id : " + sendIntent.hashCode());
            // Lists are filled index-aligned with parts, as sendMultipartTextMessage expects.
            sentIntents.add(i, pendingIntentSend);
            deliveredIntents.add(i,pendingIntentDelivery);
        }
        if (sendNews) {
            giftySQLite.putNewsToDatabase(
                    GiftySQLite.NEWS_SEND_GIFT_KEY,
                    String.valueOf(System.currentTimeMillis()),
                    context.getString(R.string.NewsSendProduct, accusname, recipient),
                    messageData
            );
        }
        // A null service-centre address uses the device default.
        smsManager.sendMultipartTextMessage(recipientPhone, null, parts, sentIntents, deliveredIntents);
        ContentValues values = new ContentValues();
        values.put("address", recipientPhone);
        values.put("body", messageText);
        values.put("date", String.valueOf(System.currentTimeMillis()));
        values.put("type", "2"); //SMS_SENT
        values.put("thread_id", "0");

        // Copies the message into the system sent SMS content provider.
        context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
    }

    /**
     * Produces an array of six single-key objects in a fixed order, for example
     * [{"sms_request_id":"7"},{"recipientname":"Ana"},...], ending with gift_name.
     */
    private static String convertToJSONArrayString(String giftId, String repname, String messageText, String recipientPhone, String acussName, String giftName) throws JSONException {
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        object.accumulate("sms_request_id", giftId);
        array.put(object);
        object = new JSONObject();
        object.accumulate("recipientname", repname);
        array.put(object);
        object = new JSONObject();
        object.accumulate("messagetext", messageText);
        array.put(object);
        object = new JSONObject();
        object.accumulate("gift_recipient_phone", recipientPhone);
        array.put(object);
        object = new JSONObject();
        object.accumulate("gift_accusative_name", acussName);
        array.put(object);
        object = new JSONObject();
        object.accumulate("gift_name", giftName);
        array.put(object);
        return array.toString();
    }

}
