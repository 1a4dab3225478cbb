/*
 * Static helpers with no state of their own. The push registration id lives under the key
 * "registration_id" in the default shared preferences. Writes use apply, so a following read sees
 * the new value at once while the disk write finishes later.
 */
package lt.solderel.android.gifty.gcm;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Play services check and the push registration id kept in the default shared preferences.
 */
public class GooglePlayGCMUtils {

    private static final String LOG_TAG = "GooglePlayGCMUtils";
    private static final String PROPERTY_REG_ID = "registration_id";

    public static boolean checkGooglePlayServiceSupport(Activity activity) {
        // Any result other than SUCCESS, including cases where Play services could be updated or
        // enabled, is logged and reported as false.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i(LOG_TAG, "Google Play services not available: " + resultCode);
            return false;
        }
        return true;
    }

    /**
     * Returns "" when no id is stored.
     */
    public static String getRegistrationId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void storeRegistrationId(Context context, String regId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PROPERTY_REG_ID, regId).apply();
    }

    /**
     * After removal, getRegistrationId returns "" again, the same as if nothing had ever been
     * stored.
     */
    public static void clearGCMRegistration(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PROPERTY_REG_ID).apply();
    }
}
