/*
 * Both checks read the active network from ConnectivityManager. A missing service or no active
 * network counts as offline and not Wi-Fi. isWifi also requires a connected network of type
 * TYPE_WIFI, so a connected mobile network gives isOnline true but isWifi false.
 */
package lt.solderel.android.gifty.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isOnline(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }
}
