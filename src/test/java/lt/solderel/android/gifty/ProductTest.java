/*
 * Robolectric tests of ProductActivity: the sections a product shows, the info screen, choosing a
 * recipient from the contacts provider, the checks done at checkout and the query handed to
 * PaymentActivity. openProduct and pickContact are static, and PaymentTest uses them as well.
 * openProduct launches the main screen, waits for the pager's three product pages and taps the one
 * with the given title. pickContact grants READ_CONTACTS when it is requested and answers the pick
 * intent with a contact URI. The tests rely on contact 1 having a phone and an email, contact 2
 * one phone, contact 3 neither and contact 4 a three-digit phone.
 */
package lt.solderel.android.gifty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The product screen, its info, the recipient from the contacts, the order. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    @Before
    public void pointAtShop() throws Exception {
        Shop.chooseCountry("lt");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    private static String text(Activity activity, int id) {
        // Casts the found view to TextView, so an id with no view fails with a
        // NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the product's photo in the main screen's pager and opens the screen that asks for. */
    static ProductActivity openProduct(String name) throws Exception {
        GiftyActivity main = (GiftyActivity) Shop.launch();
        ViewPager pager = main.findViewById(R.id.pager);
        // Waits until all three product pages exist; pages not yet built could not be matched by
        // title.
        Shop.await(() -> pager.getChildCount() == 3);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.product_title)).getText().toString().equals(name)) {
                ((View) page.findViewById(R.id.product_photo).getParent()).performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        // Runs the work the product screen posted during setup before the caller reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return product;
    }

    /** Taps the recipient field, grants the contacts permission and picks the contact. */
    static void pickContact(ProductActivity activity, int contactId) {
        activity.findViewById(R.id.product_sender_recipient).performClick();
        // Only the first pick in an app asks for permission; once it is granted, later picks skip
        // this block.
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
            activity.onRequestPermissionsResult(ProductMessageFragment.REQUEST_PERMISSION_READ_CONTACTS, new String[]{Manifest.permission.READ_CONTACTS},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        Intent picker;
        // Skips intents started for result until the ACTION_PICK one, which is answered with the
        // contact's URI.
        do {
            picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_PICK.equals(picker.getAction()));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Contacts.contact(contactId)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean paymentStarted(Activity activity) {
        Intent intent;
        // Consumes every recorded started intent and returns true at the first one aimed at
        // PaymentActivity, so a second call sees only newer intents.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && PaymentActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static void network(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network; any other type sets a connected network of that
        // type.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void tappedProductOpensWithPartsItsFlagsAskFor() throws Exception {
        ProductActivity roses = openProduct("Red roses");
        assertEquals("Red roses", text(roses, R.id.product_name));
        assertEquals("29.90 EUR", text(roses, R.id.product_price));
        assertEquals("Pristatoma ir supakuojama", text(roses, R.id.product_info));
        assertEquals("Kaip supakuoti?", text(roses, R.id.product_how_to_pack_title));
        assertEquals("Kaip pristatyti?", text(roses, R.id.product_delivery_heading));
        assertEquals("Dovana bus pristatyta gavėjo adresu.", text(roses, R.id.shipping_notice));

        ProductActivity cinema = openProduct("Cinema ticket for two");
        // Cinema has no pack or delivery section at all, so those views are absent rather than
        // hidden.
        assertNull(cinema.findViewById(R.id.product_how_to_pack_title));
        assertNull(cinema.findViewById(R.id.product_delivery_heading));
        assertEquals(View.GONE, cinema.findViewById(R.id.product_info).getVisibility());
        assertEquals("Dovana bus išsiųsta elektroniniu būdu.", text(cinema, R.id.shipping_notice));
    }

    @Test
    public void infoButtonShowsDescriptionAndTerms() throws Exception {
        ProductActivity roses = openProduct("Red roses");
        roses.findViewById(R.id.product_info_btn).performClick();
        Intent intent = shadowOf(roses).getNextStartedActivity();
        ProductInfoActivity info = Robolectric.buildActivity(ProductInfoActivity.class, intent).setup().get();
        assertEquals("Twelve red roses.", text(info, R.id.description));
        assertEquals("The recipient is called before delivery.", text(info, R.id.terms));
        // The info screen hides its own info button.
        assertEquals(View.GONE, info.findViewById(R.id.product_info_btn).getVisibility());
    }

    @Test
    public void contactWithSeveralEntriesOffersChoice() throws Exception {
        ProductActivity cinema = openProduct("Cinema ticket for two");
        pickContact(cinema, 1);
        assertEquals("Ona", text(cinema, R.id.product_sender_recipient_name));
        // Contact 1 has two entries, so a dialog offers the phone at 0 and the email at 1.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, choices.getAdapter().getCount());
        assertEquals("+370 600 00001", choices.getAdapter().getItem(0));
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        assertEquals("ona@example.com", text(cinema, R.id.product_sender_recipient_email));
        // Choosing the email changes the shipping notice to email delivery.
        assertEquals("Dovana bus išsiųsta elektroniniu būdu el. paštu.", text(cinema, R.id.shipping_notice));
        ((EditText) cinema.findViewById(R.id.product_sender_name)).setText("Rasa");
        cinema.findViewById(R.id.checkout).performClick();
        String query = shadowOf(cinema).getNextStartedActivityForResult().intent.getStringExtra(PaymentActivity.EXTRA_QUERY);
        // Fields come in this order: product, recipient, sender, the chosen contact field, then
        // phone, email and wishes, each ending in "&", with "@" encoded as %40.
        assertEquals("product_id=102&recipient_name=Ona&organiser_name=Rasa&recipient_email=ona%40example.com&"
                + "recipient_phone=&recipient_email=ona%40example.com&organiser_wishes=&", query);
    }

    @Test
    public void contactWithOneNumberIsTakenAndWithoutAnyIsRefused() throws Exception {
        ProductActivity cinema = openProduct("Cinema ticket for two");
        pickContact(cinema, 2);
        assertEquals("+370 600 00002", text(cinema, R.id.product_sender_recipient_phone));
        // A single phone number is taken without a dialog, and the notice names SMS delivery.
        assertEquals("Dovana bus išsiųsta elektroniniu būdu SMS žinute.", text(cinema, R.id.shipping_notice));

        ProductActivity again = openProduct("Cinema ticket for two");
        pickContact(again, 3);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Nobody neturi telefono numerio ar el. pašto adreso.",
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // A contact without phone or email is refused in a dialog and the phone field stays empty.
        assertEquals("", text(again, R.id.product_sender_recipient_phone));
    }

    @Test
    public void validOrderOpensPaymentWithQueryAndRemembersSender() throws Exception {
        ProductActivity cinema = openProduct("Cinema ticket for two");
        cinema.findViewById(R.id.checkout).performClick();
        // The recipient is checked before the sender name.
        assertEquals("Pasirinkite gavėją", ShadowToast.getTextOfLatestToast());
        assertFalse(paymentStarted(cinema));

        pickContact(cinema, 2);
        cinema.findViewById(R.id.checkout).performClick();
        assertEquals("Įveskite savo vardą", ShadowToast.getTextOfLatestToast());
        // A missing sender name also moves focus to that field.
        assertTrue(cinema.findViewById(R.id.product_sender_name).isFocused());

        ((EditText) cinema.findViewById(R.id.product_sender_name)).setText("Rasa");
        ((EditText) cinema.findViewById(R.id.product_sender_message)).setText("Happy birthday & more");
        cinema.findViewById(R.id.checkout).performClick();
        Intent payment = shadowOf(cinema).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // Spaces become "+", "+" becomes %2B and "&" becomes %26, and the contact's phone appears
        // twice.
        assertEquals("product_id=102&recipient_name=Jonas&organiser_name=Rasa&recipient_phone=%2B370+600+00002&"
                + "recipient_phone=%2B370+600+00002&recipient_email=&organiser_wishes=Happy+birthday+%26+more&", payment.getStringExtra(PaymentActivity.EXTRA_QUERY));
        assertEquals(102, payment.getIntExtra(PaymentActivity.GIFT_ID, 0));
        assertEquals("+370 600 00002", payment.getStringExtra(PaymentActivity.RECIPIENT_PHONE_NR));
        assertEquals("Rasa", cinema.getApp().getSenderName());
    }

    @Test
    public void deliveryAddressIsCheckedInOrderAndAppended() throws Exception {
        ProductActivity roses = openProduct("Red roses");
        pickContact(roses, 2);
        ((EditText) roses.findViewById(R.id.product_sender_name)).setText("Rasa");
        ((RadioButton) roses.findViewById(R.id.delivery_option_manual)).setChecked(true);
        assertEquals(View.VISIBLE, roses.findViewById(R.id.delivery_manual_address).getVisibility());
        ((EditText) roses.findViewById(R.id.product_recipient_phone)).setText("+37060000009");
        roses.findViewById(R.id.checkout).performClick();
        assertEquals("Įveskite gatvę", ShadowToast.getTextOfLatestToast());

        ((EditText) roses.findViewById(R.id.product_recipient_street)).setText("Gedimino 1");
        ((EditText) roses.findViewById(R.id.product_recipient_town)).setText("Vilnius");
        roses.findViewById(R.id.product_package_3).performClick();
        roses.findViewById(R.id.checkout).performClick();
        Intent payment = shadowOf(roses).getNextStartedActivityForResult().intent;
        // Package button 3 gives package_id=13, and the manual address fields are appended after
        // organiser_wishes, with an empty postal code and the country Lietuva.
        assertEquals("product_id=101&package_id=13&recipient_name=Jonas&organiser_name=Rasa&recipient_phone=%2B370+600+00002&"
                + "recipient_phone=%2B370+600+00002&recipient_email=&organiser_wishes=&get_recipient_address=0&recipient_phone=%2B37060000009&"
                + "recipient_address=Gedimino+1&recipient_city=Vilnius&recipient_postal_code=&recipient_country=Lietuva&",
                payment.getStringExtra(PaymentActivity.EXTRA_QUERY));
    }

    @Test
    public void threeDigitPhoneIsRefused() throws Exception {
        ProductActivity cinema = openProduct("Cinema ticket for two");
        pickContact(cinema, 4);
        // The invalid phone is already refused when the contact is picked.
        assertEquals("Neteisingas telefono numeris", ShadowToast.getTextOfLatestToast());
        ((EditText) cinema.findViewById(R.id.product_sender_name)).setText("Rasa");
        // Resetting the toasts proves that the next toast comes from checkout and not from the
        // pick.
        ShadowToast.reset();
        cinema.findViewById(R.id.checkout).performClick();
        assertEquals("Neteisingas telefono numeris", ShadowToast.getTextOfLatestToast());
        assertFalse(paymentStarted(cinema));
    }

    @Test
    public void wifiOpensNoticeAndOfflineShowsToast() throws Exception {
        ProductActivity cinema = openProduct("Cinema ticket for two");
        network(cinema, ConnectivityManager.TYPE_WIFI);
        // No recipient has been picked yet, yet Wi-Fi still leads to the notice, so the network
        // check comes before the recipient check.
        cinema.findViewById(R.id.checkout).performClick();
        Intent notice = shadowOf(cinema).getNextStartedActivity();
        assertEquals(WifiInternetActivity.class.getName(), notice.getComponent().getClassName());
        WifiInternetActivity wifi = Robolectric.buildActivity(WifiInternetActivity.class, notice).setup().get();
        assertEquals("Reikia mobiliojo interneto", ((TextView) ((android.view.ViewGroup)
                ((android.view.ViewGroup) wifi.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString());

        // Without an active network the order gets past the recipient and name checks and stops
        // with an offline toast.
        network(cinema, -1);
        pickContact(cinema, 2);
        ((EditText) cinema.findViewById(R.id.product_sender_name)).setText("Rasa");
        cinema.findViewById(R.id.checkout).performClick();
        assertEquals("Nėra interneto ryšio", ShadowToast.getTextOfLatestToast());
        assertFalse(paymentStarted(cinema));
    }
}
