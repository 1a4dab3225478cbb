/*
 * Robolectric tests of the news list, the CroonService pass over pending gift SMS, gift links
 * arriving by SMS and the wallet screen. Before each test the "lt" shop is chosen and the
 * GiftySQLite singleton is taken. Tests then write news rows, SMS gift rows or wallet links
 * straight into that database, and only after that build the activity or service that reads them.
 * Assertions check adapter row counts, the on-screen Lithuanian texts, the sms_gift status column
 * and the alarms and intents that Robolectric shadows record. The pdu and smsStatus helpers build
 * the input and read the resulting state.
 */
package lt.solderel.android.gifty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.nineoldandroids.animation.ValueAnimator;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lt.solderel.android.gifty.data.CroonService;
import lt.solderel.android.gifty.data.GiftySQLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/** News, the incoming gift SMS and the wallet. */
@RunWith(RobolectricTestRunner.class)
public class NewsWalletTest {

    /**
     * Builds the country links that the wallet and SMS receiver tests store or expect, through
     * countryUrl.
     */
    private ShopServer server;
    private GiftySQLite db;

    @Before
    public void pointAtShop() throws Exception {
        server = Shop.chooseCountry("lt");
        db = GiftySQLite.getInstance();
        // Drops any animations still queued in the nineoldandroids ValueAnimator before each test
        // builds its views.
        ValueAnimator.clearAllAnimations();
    }

    /**
     * Casts whatever the id finds to TextView, so an id that names no view fails with a
     * NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** An SMS-DELIVER PDU from +37060000003 with the text in UCS-2. */
    private static byte[] pdu(String text) {
        // The header bytes are written unchanged, and the body follows right after them.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // UTF-16BE takes two bytes per character for these texts, so "Labas" gives a 10-byte body,
        // and the final header byte is set to that count.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.writeBytes(new byte[]{0x00, 0x04, 0x0B, (byte) 0x91, 0x73, 0x60, 0x00, 0x00, 0x00, (byte) 0xF3, 0x00, 0x08,
                0x62, 0x21, 0x71, 0x00, 0x00, 0x00, 0x00, (byte) body.length});
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    /**
     * Returns the status of the first sms_gift row for the id, or null when no row exists;
     * statuses are compared as strings such as "0", "1", "3" and "4".
     */
    private static String smsStatus(String giftId) {
        try (Cursor cursor = GiftySQLite.getInstance().getReadableDatabase()
                .rawQuery("SELECT status FROM sms_gift WHERE gift_id = ?", new String[]{giftId})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void newsStartsWithStartTextWhenEmpty() {
        // With an empty database the list holds only two rows: the "Naujienos" header and a
        // placeholder text.
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = news.findViewById(R.id.newslist);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Naujienos", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("Čia matysite išsiųstas dovanas ir žinutes.", text(list.getAdapter().getView(1, null, list), R.id.newstext));
    }

    @Test
    public void expiredSmsIsOfferedAgainInRedAndResent() throws Exception {
        // Registers the SMS service so that SmsManager can divide the message when the gift is
        // resent later in this test.
        PaymentTest.smsService();
        long now = System.currentTimeMillis();
        db.putNewsToDatabase(GiftySQLite.NEWS_SEND_GIFT_KEY, String.valueOf(now - 5000), "first gift", "");
        db.putNewsToDatabase(GiftySQLite.NEWS_PUSH_KEY, String.valueOf(now - 4000), "push message", "");
        // Gift 77 is dated a second in the past and gift 78 a minute ahead, so one CroonService
        // pass must treat them differently.
        db.putSmsGiftData("77", String.valueOf(now - 1000), "1", "Jonas", "+37060000002", "Sveiki", "a spa voucher");
        db.putSmsGiftData("78", String.valueOf(now + 60000), "1", "Ona", "+37060000001", "Labas", "tulips");
        Robolectric.buildService(CroonService.class).create().startCommand(0, 1);
        // The past gift moves from "1" to "3", the future one stays at "1", and the next alarm is
        // set for the future gift's time, now + 60000.
        assertEquals("3", smsStatus("77"));
        assertEquals("1", smsStatus("78"));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(now + 60000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = news.findViewById(R.id.newslist);
        // Four rows: the header, the unsent gift 77 in red, then the news newest first, with push
        // at now-4000 before first gift at now-5000.
        assertEquals(4, list.getAdapter().getCount());
        View unsent = list.getAdapter().getView(1, null, list);
        TextView unsentText = unsent.findViewById(R.id.newstext);
        assertEquals("SMS apie a spa voucher gavėjui Jonas neišsiųsta. Palieskite, kad išsiųstumėte dar kartą.", unsentText.getText().toString());
        assertEquals(Color.RED, unsentText.getCurrentTextColor());
        assertEquals("push message", text(list.getAdapter().getView(2, null, list), R.id.newstext));
        assertEquals("first gift", text(list.getAdapter().getView(3, null, list), R.id.newstext));

        // Clears the recorded send so that the assertion after the click sees only the resend.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        unsent.performClick();
        assertEquals("+37060000002", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        // After the resend the red row is gone, leaving 3 rows, and the gift's status returns to
        // "0".
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("0", smsStatus("77"));
    }

    @Test
    public void incomingGiftLinkOfKnownCountryGoesToWallet() throws Exception {
        GiftyActivity main = (GiftyActivity) Shop.launch();
        // Waits until the downloaded country_url_list preference holds a JSON array, so the
        // receiver can match the link's country URL.
        Shop.await(() -> SettingsAdapter.getDataDownloadPrefs("country_url_list", main).startsWith("["));
        String link = server.countryUrl("lv") + "g/900/a1b";
        Context app = RuntimeEnvironment.getApplication();
        // The link sits inside other text and ends before " !", and the stored wallet entry must
        // be exactly the link.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("Dovana: " + link + " !")}));
        // A link on a host outside the country list must not reach the wallet.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("Dovana: http://other.example/g/901/c2d")}));
        // Runs the receivers queued on the main looper before the wallet is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(link), db.getWalletData());
    }

    @Test
    public void walletShowsValidCouponsDropsUsedAndExpiredAndOpensPage() throws Exception {
        String valid = server.countryUrl("lt") + "g/900/a1b";
        // Three links go in, but only 900 is expected to survive; 901 and 902 must be dropped from
        // both the list and the database.
        db.putWalletData(valid);
        db.putWalletData(server.countryUrl("lt") + "g/901/c2d");
        db.putWalletData(server.countryUrl("lt") + "g/902/e3f");
        GiftyActivity main = Robolectric.buildActivity(GiftyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) main.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        menu.performIdentifierAction(R.id.menu_item_wallet, 0);
        // Builds the wallet from the intent that the toolbar's wallet menu item started, so that
        // the navigation path is tested too.
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Shop.await(() -> wallet.task.getStatus() == AsyncTask.Status.FINISHED);

        ListView list = wallet.findViewById(R.id.cards_coupon_listview);
        // Two rows: a header at 0 and the one valid coupon at 1.
        assertEquals(2, list.getAdapter().getCount());
        View coupon = list.getAdapter().getView(1, null, list);
        assertEquals("Spa voucher", text(coupon, R.id.coupon_giftname_text));
        assertEquals("SPA90001", text(coupon, R.id.coupon_code));
        assertEquals("Galioja iki: 2027-06-30", text(coupon, R.id.coupon_expiration_text));
        assertEquals(List.of(valid), db.getWalletData());

        // Tapping the coupon opens its link with ACTION_VIEW.
        list.performItemClick(coupon, 1, 1);
        Intent page = shadowOf(wallet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(valid, page.getDataString());

        // The back key finishes the wallet and starts GiftyActivity again.
        wallet.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(wallet.isFinishing());
        assertEquals(GiftyActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void walletWithoutValidCouponShowsNoDataRow() throws Exception {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        Shop.await(() -> wallet.task.getStatus() == AsyncTask.Status.FINISHED);
        ListView list = wallet.findViewById(R.id.cards_coupon_listview);
        // With no coupons the list still has two rows, the header and a "Piniginė tuščia." row.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Piniginė tuščia.", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        db.putWalletData(server.countryUrl("lt") + "g/902/e3f");
        WalletActivity expired = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The loading thread has given up on the coupon; the list changes only on the UI thread.
        Thread.sleep(5000);
        assertEquals(1, expired.dataarray.size());
        // Once the task has finished, the expired link leaves the same header and no-data row as
        // an empty wallet.
        Shop.await(() -> expired.task.getStatus() == AsyncTask.Status.FINISHED);
        ListView rows = expired.findViewById(R.id.cards_coupon_listview);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Piniginė tuščia.", ((TextView) rows.getAdapter().getView(1, null, rows)).getText().toString());
    }
}
