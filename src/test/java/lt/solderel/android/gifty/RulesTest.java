/*
 * Checks, under Robolectric, the rules that the app's model and helper classes keep. These include
 * language filtering and defaults in GiftyApplication, how CountryEntity and Product read their
 * JSON, how the pager counts and titles pages, the MD5 hex format, the gift-link regex and how SMS
 * broadcast results reach the gift table. Most tests build their inputs from inline JSON and the
 * Robolectric application. The SMS test writes rows through the GiftySQLite singleton, then runs
 * the main looper so the broadcast receivers finish before the table is read.
 */
package lt.solderel.android.gifty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.SmsManager;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import lt.solderel.android.gifty.data.GiftySQLite;
import lt.solderel.android.gifty.entities.CountryEntity;
import lt.solderel.android.gifty.entities.Product;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Name and packagable are spliced into the JSON raw, so a name holding a quote breaks parsing,
     * and extra must begin with a comma because it lands after the packagable value. Deliverable
     * is fixed at 2, which the parsing test expects to read as true.
     */
    private static Product product(String name, int packagable, String extra) throws Exception {
        return new Product(new JSONObject("{\"product_id\": 7, \"product_image_id\": 70, \"product_name\": \"" + name + "\","
                + "\"product_description\": \"<p>Big <b>red</b>\\n<i>box</i></p>\", \"product_full_terms\": \"<p>Terms</p>\","
                + "\"product_currency\": \"EUR\", \"product_price\": 12.5, \"product_is_deliverable\": 2, \"product_is_packagable\": " + packagable + extra + "}"));
    }

    @Test
    public void languageIsFilteredAndDefaultsAreLithuanian() {
        GiftyApplication app = (GiftyApplication) RuntimeEnvironment.getApplication();
        assertEquals("lt", app.getLanguage());
        assertEquals("lt", app.getCountryLocale());
        assertEquals("Lietuva", app.getCountryName());
        assertEquals(GiftyApplication.DEFAULT_URL, app.getCountryUrlPrefix());
        // "ru" is kept as is, while "de" falls back to "en".
        app.setLanguage("ru");
        assertEquals("ru", app.getLanguage());
        app.setLanguage("de");
        assertEquals("en", app.getLanguage());
        // A null language after "lv" also ends as "en", so null is not ignored and does not keep
        // the earlier choice.
        app.setLanguage("lv");
        app.setLanguage(null);
        assertEquals("en", app.getLanguage());
    }

    @Test
    public void countryFlagsTakeOnlyOneAndFlagsMapCodes() throws Exception {
        // The string "1" and the number 1 both count as enabled, and the code "uk" maps to the gb
        // flag.
        CountryEntity one = new CountryEntity(new JSONObject("{\"country_code\": \"uk\", \"enabled_for_production\": \"1\", \"enabled_for_test\": 1}"));
        assertTrue(one.isEnabledForProduction());
        assertTrue(one.isEnabledForTest());
        assertEquals(R.drawable.gb, one.getDrawableFlag());
        // "true" and "01" both count as disabled. Upper-case "LV" does not match the lv flag and
        // gets the lt one, so codes are matched as written.
        CountryEntity other = new CountryEntity(new JSONObject("{\"country_code\": \"LV\", \"enabled_for_production\": \"true\", \"enabled_for_test\": \"01\"}"));
        assertFalse(other.isEnabledForProduction());
        assertFalse(other.isEnabledForTest());
        assertEquals(R.drawable.lt, other.getDrawableFlag());
        // A country without the enabled fields still parses.
        assertEquals(R.drawable.lv, new CountryEntity(new JSONObject("{\"country_code\": \"lv\"}")).getDrawableFlag());
    }

    @Test
    public void pagerRepeatsProductsTenTimesAndShortensLongTitles() throws Exception {
        // Two products give 20 pages. Page 18 is 18 mod 2 = 0, the first product, and page 19 is
        // the second.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<Product> products = new ArrayList<>(List.of(product("Fifteen letters", 0, ""), product("Sixteen letters!", 0, "")));
        ProductPagerFragmentAdapter adapter = new ProductPagerFragmentAdapter(activity.getSupportFragmentManager(), products);
        assertEquals(20, adapter.getCount());
        // A 15-character title stays whole, while the 16-character one is cut to 13 characters
        // plus "..." (16 in all).
        assertEquals("Fifteen letters", adapter.getPageTitle(18));
        assertEquals("Sixteen lette...", adapter.getPageTitle(19));
    }

    @Test
    public void productParsingStripsTagsAndReadsOptionalParts() throws Exception {
        Product plain = product("Box", 0, "");
        // Tags are removed but the newline between them is kept.
        assertEquals("Big red\nbox", plain.description);
        // Missing optional fields read as empty strings, and a missing package list stays null
        // rather than becoming an empty array.
        assertEquals("", plain.conditions);
        assertEquals("", plain.standartConditions);
        assertTrue(plain.isDeliverable);
        assertFalse(plain.isPackagable);
        assertNull(plain.packages);
        assertEquals("", plain.productaccusname);

        // Standard conditions lose their tags, and each package object gives an id and a name.
        Product packed = product("Box", 1, ", \"product_standart_conditions\": \"<b>Std</b>\","
                + "\"product_packages\": [{\"package_id\": 3, \"package_image_id\": 30, \"package_name\": \"Bag\"}]");
        assertEquals("Std", packed.standartConditions);
        assertEquals(3, packed.packages[0].id);
        assertEquals("Bag", packed.packages[0].name);
    }

    @Test
    public void md5GivesLowercaseHex() {
        // Both expected values are 32 lowercase hex characters, one pair for each of the 16 digest
        // bytes, including for empty input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", PaymentActivity.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", PaymentActivity.md5(""));
    }

    @Test
    public void giftLinkPatternJoinsStoredCountryUrls() {
        // The stored list is turned into one alternation group of the URLs, followed by g/,
        // digits, / and three lowercase letters or digits.
        SettingsAdapter.setCountryUrlList("[{\"url\": \"http://a.example/lt/\"}, {\"url\": \"http://b.example/\"}]",
                RuntimeEnvironment.getApplication());
        String pattern = SmsReceiver.getRegexString(RuntimeEnvironment.getApplication());
        assertEquals("(http://a.example/lt/|http://b.example/)g\\/\\d+\\/[a-z0-9]{3}", pattern);
        // String.matches needs the whole string to match, hence the ".*" prefix. The upper-case
        // tail fails because the class is [a-z0-9].
        assertTrue("see http://b.example/g/12/x9z".matches(".*" + pattern));
        assertFalse("see http://b.example/g/12/X9Z".matches(".*" + pattern));
    }

    @Test
    public void failedSendingAndUndeliveredSmsGetTheirStatuses() {
        GiftySQLite db = GiftySQLite.getInstance();
        // Gift 31 gets a failed-send result and gift 32 a cancelled delivery result. Each result
        // is handed over as the ordered broadcast's initial result code, which the receivers read.
        db.putSmsGiftData("31", "1", "0", "Jonas", "+37060000002", "text", "tulips");
        db.putSmsGiftData("32", "1", "1", "Ona", "+37060000001", "text", "roses");
        Intent sent = new Intent(PaymentActivity.SENT_SMS_ACTION).putExtra(PaymentActivity.MESSAGE_GIFTID, "31");
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(sent, null, null, null,
                SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
        Intent delivered = new Intent(PaymentActivity.DELIVERED_SMS_ACTION).putExtra(PaymentActivity.MESSAGE_GIFTID, "32");
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(delivered, null, null, null,
                Activity.RESULT_CANCELED, null, null);
        // The receivers are queued on the main looper and only run here, before the table is
        // queried.
        shadowOf(Looper.getMainLooper()).idle();
        // Ordering by gift_id makes the first row gift 31 and the second gift 32.
        try (Cursor cursor = db.getReadableDatabase().rawQuery("SELECT status FROM sms_gift ORDER BY gift_id", null)) {
            cursor.moveToFirst();
            assertEquals("3", cursor.getString(0));
            cursor.moveToNext();
            assertEquals("5", cursor.getString(0));
        }
        // After the failed send, the SMS-sent notification preference reads false.
        assertFalse(SettingsAdapter.getNotificationPrefs(SettingsAdapter.PREF_SMS_SENT_KEY, RuntimeEnvironment.getApplication()));
    }
}
