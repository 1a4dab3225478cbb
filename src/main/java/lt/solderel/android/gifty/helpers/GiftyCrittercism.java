/*
 * Starts the Crittercism crash-reporting SDK with the app id kept in string resources.
 */
package lt.solderel.android.gifty.helpers;

import android.content.Context;

import com.crittercism.app.Crittercism;

import lt.solderel.android.gifty.R;

public class GiftyCrittercism {

    /**
     * Initialize Crittercism
     */
    public static void initCrittercism(Context ctx) {
        // Passes the application context, so the SDK does not hold on to the caller's activity.
        Crittercism.initialize(ctx.getApplicationContext(), ctx.getString(R.string.crittercism_app_id));
    }
}
