/*
 * Shows the checkout screen for one product whose JSON arrives in the intent, with the form split
 * across info, delivery, message and packaging fragments in a scroll view. Checkout builds a
 * BuyRequest from those fragments, validates it and starts PaymentActivity for a result, passing
 * the query and gift details as extras. A RESULT_OK from payment closes this screen as well.
 * Fragments call notifyEmailSelected and notifyPhoneSelected to update the shipping notice, and
 * contacts permission results are forwarded to the message fragment.
 */
package lt.solderel.android.gifty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.github.ignition.support.IgnitedScreens;

import java.io.UnsupportedEncodingException;

import lt.solderel.android.gifty.entities.BuyRequest;
import lt.solderel.android.gifty.entities.Product;
import lt.solderel.android.gifty.ganalytics.GiftyAnalytics;
import lt.solderel.android.gifty.helpers.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivity extends LocalizationActivity implements ProductInfoFragment.ProductActivity, View.OnClickListener {
    public static final String CONTENT_EXTRA = "ProductActivity/json";
    /**
     * Request code for PaymentActivity, matched in onActivityResult.
     */
    public static final int PAYMENT_REQUEST = 2;
    public static final int SIDE_MARGINS_DIP = 24;

    private Product product;
    public static final int PICK_CONTACT = 1;

    private ProductInfoFragment infoFragment;
    private ProductDeliveryFragment deliveryFragment;
    private ProductMessageFragment messageFragment;
    private ProductPackagingFragment packagingFragment;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds a fixed key and value to the saved state before the superclass writes its own
        // entries.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (BuildConfig.DEBUG_MODE) {
            // Logged before super.onCreate, using the language reported by the localization base
            // class.
            Log.e("ProductActivity", "getLanguage() language=" + getCurrentLanguage().getLanguage());
        }

        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null ) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(R.drawable.ic_gifty_logo_white);
            actionBar.setDisplayUseLogoEnabled(true);
        }

        try {

            // A missing intent or extra closes the screen at once with the fade transition, before
            // any layout is set.
            String json = ( getIntent() != null ? getIntent().getStringExtra(CONTENT_EXTRA) : null );
            if (json == null) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return;
            }
            // A malformed JSON string takes the same exit path through the catch below.
            product = new Product(new JSONObject(json));
            // The begin-checkout event is logged only after the product parsed successfully.
            GiftyAnalytics.getInstance(ProductActivity.this).logBeginCheckoutFirebaseEvent(product);

        } catch (JSONException e) {
            e.printStackTrace();
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return;
        }

        // The layout must be set before setTexts and the listener lookup, which find views in it.
        setContentView(R.layout.product_main);

        setTexts();
        (findViewById(R.id.checkout)).setOnClickListener(this);

        Bundle args = new Bundle();
        // The info fragment is told false under "arg"; how it reads the flag is decided inside the
        // fragment.
        args.putBoolean("arg", false);
        infoFragment = new ProductInfoFragment();
        infoFragment.setArguments(args);

        deliveryFragment = new ProductDeliveryFragment();
        messageFragment = new ProductMessageFragment();
        packagingFragment = new ProductPackagingFragment();

        // Always use new frames.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace() removes any fragment already in each container, including those restored after
        // recreation, so the fields below always point at the attached instances.
        transaction.replace(R.id.product_info_fragment, infoFragment);
        transaction.replace(R.id.product_delivery_fragment, deliveryFragment);
        transaction.replace(R.id.product_message_fragment, messageFragment);
        transaction.replace(R.id.product_packaging_fragment, packagingFragment);

        transaction.commit();

        // Moves initial focus to the main layout rather than to a form field.
        findViewById(R.id.main_layout).requestFocus();
    }


    private void setTexts(){
        ((TextView)findViewById(R.id.checkout)).setText(getApplicationContext().getString(R.string.submit_present));

        // Deliverable products show the shipping notice. Others show the electronic notice with an
        // empty placeholder, which notifyEmailSelected or notifyPhoneSelected later fills.
        if (product.isDeliverable) ((TextView)findViewById(R.id.shipping_notice)).setText(getApplicationContext().getString(R.string.delivery_notice_shipping));
        else ((TextView)findViewById(R.id.shipping_notice)).setText(getApplicationContext().getString(R.string.delivery_notice_electronic, ""));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PAYMENT_REQUEST:
                // Only a successful payment closes this screen; a cancelled one leaves the form
                // for another attempt.
                if ( resultCode == Activity.RESULT_OK ) {
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Product getProduct() {
        return product;
    }

    /** Scrolls the product view so that the given view comes into sight. */
    public void scrollTo(View view)
    {
        int[] coords = {0,0};

        ScrollView scroll = findViewById(R.id.product_scroll);

        view.getLocationInWindow(coords);
        // Scrolls by the view's window y minus its height minus 48 dp. Example: y 900, height 100,
        // density 3 (144 px) scrolls by 656 px.
        scroll.scrollBy(0, coords[1]-view.getHeight() - IgnitedScreens.dipToPx(this, 48));
    }


    public GiftyApplication getApp() {
        return (GiftyApplication) getApplication();
    }

    private void doSubmitGiftRequest() throws UnsupportedEncodingException {
        // On Wi-Fi the user is sent to WifiInternetActivity and no request is built.
        if (NetworkUtils.isWifi(this)) {
            startActivity(new Intent(this, WifiInternetActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return;
        }
        BuyRequest request = new BuyRequest(this, product, packagingFragment, messageFragment, deliveryFragment);

        // When validation fails nothing further happens here.
        if (request.validate()) {
            // The sender name is stored in the application before payment starts.
            getApp().setSenderName(messageFragment.getSenderName());
            Intent intent = new Intent(this, PaymentActivity.class);
            intent.putExtra(PaymentActivity.EXTRA_QUERY, request.getQuery());
            intent.putExtra(PaymentActivity.RECIPIENT_NAME, request.getRecipientName());
            intent.putExtra(PaymentActivity.GIFT_NAME_ACCUS, request.getProductAccusaName());
            intent.putExtra(PaymentActivity.GIFT_NAME, request.getProductName());
            intent.putExtra(PaymentActivity.RECIPIENT_PHONE_NR, request.getMessage().getRecipientPhone());
            intent.putExtra(PaymentActivity.GIFT_ID, product.id);
            intent.putExtra(PaymentActivity.GIFT_CURRENCY, request.getProductCurrency());
            intent.putExtra(PaymentActivity.GIFT_PRICE, request.getProductPrice());
            // Connectivity is checked only after validation; offline shows a centred short toast
            // instead of starting payment.
            if ( NetworkUtils.isOnline(this) ) {
                startActivityForResult(intent, PAYMENT_REQUEST);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                Toast toast = Toast.makeText(this, getApplicationContext().getString(R.string.no_internet_error_message), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    public void notifyEmailSelected(String email) {
        // Only non-deliverable products change the notice; the email value itself is not shown.
        if (!product.isDeliverable) ((TextView)findViewById(R.id.shipping_notice)).setText(getApplicationContext().getString(R.string.delivery_notice_electronic, getApplicationContext().getString(R.string.delivery_notification_option_email)));
    }

    public void notifyPhoneSelected(String phoneNumer) {
        // For deliverable products the number goes to the delivery fragment instead of changing
        // the notice.
        if (!product.isDeliverable) ((TextView)findViewById(R.id.shipping_notice)).setText(getApplicationContext().getString(R.string.delivery_notice_electronic, getApplicationContext().getString(R.string.delivery_notification_option_sms)));
        else deliveryFragment.onPhoneNumberSelected(phoneNumer);
    }

    public Context returnContext(){
        return getApplicationContext();
    }

    public void goToProductInfo(View view) {
        Intent intent = new Intent(this, ProductInfoActivity.class);
        intent.putExtra(CONTENT_EXTRA, product.json);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        GiftyAnalytics.getInstance(ProductActivity.this).sendView(ProductActivity.this, "LT Product Info: " + product.id + " - " + product.name);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored language after a configuration change.
        getApp().setLanguage(getApp().getLanguage());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the contacts permission request is forwarded, and only once the message fragment
            // exists.
            case ProductMessageFragment.REQUEST_PERMISSION_READ_CONTACTS: {
                if ( messageFragment != null ) {
                    messageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.checkout) {
            try {
                doSubmitGiftRequest();
            } catch (UnsupportedEncodingException e) {
                // The checked encoding exception is rethrown unchecked, so it crashes the click
                // handler rather than being ignored.
                throw new RuntimeException(e);
            }
        }
    }

}
