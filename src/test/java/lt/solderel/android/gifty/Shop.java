package lt.solderel.android.gifty;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/**
 * The stand-in shop server for the tests and the start, and the settings that point the app at it.
 */
final class Shop {

    private static ShopServer server;

    private Shop() {
    }

    /** Starts the server once; the shop's fixed host is reached through it as an HTTP proxy. */
    static synchronized ShopServer server() throws Exception {
        if (server == null) {
            server = ShopServer.start(0, "lt");
        }
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /** Stores a country of the stand-in as the chosen one, as the country dialog does. */
    static ShopServer chooseCountry(String code) throws Exception {
        String url = server().countryUrl(code);
        GiftyApplication app = (GiftyApplication) RuntimeEnvironment.getApplication();
        app.setCountryUrlPrefix(url);
        app.setCountryLocale(code);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(GiftyApplication.PREF_COUNTRY_URL, url).commit();
        return server;
    }

    /** Starts the activity that the manifest names as the launcher. */
    static Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
    }

    /** Runs the main looper, its clock and the background threads until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
