/*
 * Holds a single FirebaseAnalytics instance behind a lazily created, synchronized singleton.
 * Screen views log the given screen name together with the activity's simple class name. Purchase
 * and begin-checkout events share one item bundle with id, name, currency and a numeric value.
 */
package lt.solderel.android.gifty.ganalytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import lt.solderel.android.gifty.entities.Product;

/**
 * Reports screens, checkouts and purchases to Firebase Analytics.
 */
public class GiftyAnalytics {

    private static GiftyAnalytics instance;

    private final FirebaseAnalytics firebaseAnalytics;

    private GiftyAnalytics(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static synchronized GiftyAnalytics getInstance(Context context) {
        if (instance == null) {
            // Only the application context is passed on, so the long-lived singleton keeps no
            // activity alive. Later calls ignore their context argument.
            instance = new GiftyAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public void sendView(Activity activity, String screenName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getClass().getSimpleName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    public void logPurchaseFirebaseEvent(Integer id, String name, String currency, String price) {
        // String.valueOf on a null Integer yields the text "null" as the item id.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, item(String.valueOf(id), name, currency, price));
    }

    public void logBeginCheckoutFirebaseEvent(Product product) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT,
                item(String.valueOf(product.id), product.name, product.product_currency, String.valueOf(product.price)));
    }

    private static Bundle item(String id, String name, String currency, String price) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        // The price string must parse as a double: "29.90" gives 29.9, a non-numeric string throws
        // NumberFormatException, and null throws NullPointerException.
        params.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(price));
        return params;
    }
}
