/*
 * Gets the Firebase messaging token and registers it with the backend. The token is fetched off
 * the UI thread, and a GET request is built from the api_gcm string resource with app and device
 * details. If the server answers with JSON whose "error" is 0, the token is saved through
 * GooglePlayGCMUtils. The activity is held weakly, so if it is gone by then the token is
 * registered but not stored. Every failure along the way is swallowed without logging.
 */
package lt.solderel.android.gifty.gcm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import lt.solderel.android.gifty.GiftyActivity;
import lt.solderel.android.gifty.GiftyApplication;
import lt.solderel.android.gifty.R;

import org.json.JSONObject;

public class GcmRegistrationTask extends AsyncTask<Void, Void, Void> {

    private static final String LOG_TAG = GcmRegistrationTask.class.getName();

    /**
     * The activity is only needed at the very end, to store an accepted token, so a pending
     * registration does not keep it alive.
     */
    private final WeakReference<Activity> activityRef;

    public GcmRegistrationTask(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // getToken() is asynchronous, so doInBackground returns at once and registration happens
        // later in this listener, on a background thread since it makes the request.
        // onPostExecute does not wait for it.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(AsyncTask.THREAD_POOL_EXECUTOR, task -> {
            if (task.isSuccessful()) {
                String token = task.getResult();
                // A failed fetch or an empty token sends no request at all, and nothing is
                // retried.
                if (token != null && !token.isEmpty()) {
                    try {
                        sendRegistrationIdToBackend(token);
                    } catch (IOException ignored) {
                    }
                }
            }
        });
        return null;
    }

    /**
     * The request URL comes from formatting api_gcm with the saved country URL, falling back to
     * the default host when none is saved. The other arguments are the uid, the token, the app
     * name and version, device model, OS release and language. Each is URL-encoded as UTF-8 so it
     * can sit inside the query string. The order of the arguments must match the placeholders in
     * the resource.
     */
    private void sendRegistrationIdToBackend(String regId) throws UnsupportedEncodingException {
        GiftyApplication app = GiftyApplication.getInstance();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        String installUrlPrefix = app.getString(R.string.api_gcm,
                preferences.getString(GiftyApplication.PREF_COUNTRY_URL, "https://gifty.example/"),
                URLEncoder.encode(app.getUid(), "UTF-8"),
                URLEncoder.encode(regId, "UTF-8"),
                URLEncoder.encode(app.getString(R.string.app_name),            "UTF-8"),
                URLEncoder.encode(GiftyActivity.appVersionName(app),           "UTF-8"),
                URLEncoder.encode(android.os.Build.MODEL,                      "UTF-8"),
                URLEncoder.encode(android.os.Build.MODEL,                      "UTF-8"),
                URLEncoder.encode(android.os.Build.VERSION.RELEASE,            "UTF-8"),
                URLEncoder.encode(app.getLanguage(),                           "UTF-8")
        );
        try {
            Log.d(LOG_TAG, "Registering device to: " + installUrlPrefix + " with token=" + regId);
            StringBuilder builder = new StringBuilder();
            HttpURLConnection connection = null;
            try {
                URL url = new URL(installUrlPrefix);
                connection = (HttpURLConnection) url.openConnection();
                // HttpURLConnection throws here for an error status, which lands in the catch
                // below, so nothing is stored.
                InputStream in = new BufferedInputStream(connection.getInputStream());
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String responseString;
                while ((responseString = reader.readLine()) != null) {
                    builder.append(responseString);
                }
                JSONObject json = new JSONObject(builder.toString());
                // A reply without an integer "error" key throws JSONException, which is caught, so
                // the token is stored only on an explicit 0.
                if (0 == json.getInt("error")) {
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        GooglePlayGCMUtils.storeRegistrationId(activity, regId);
                    }
                }
            } catch (Exception ignored) {
            } finally {
                // The disconnect runs in finally, so the connection is released on success and on
                // every failure path.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } catch (Exception ignored) {
        }
    }

}
