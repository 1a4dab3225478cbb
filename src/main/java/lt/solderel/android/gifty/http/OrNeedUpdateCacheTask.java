/*
 * Compares an update marker cached in the default shared preferences with the value returned by
 * the activity's checkUpdates. When they differ and the server gave a value, it downloads the
 * country list from the api_country URL and saves it through SettingsAdapter. It then records the
 * new marker with putTimeToPrefs. All of this runs on a background thread and returns no result.
 */
package lt.solderel.android.gifty.http;

import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import lt.solderel.android.gifty.GiftyActivity;
import lt.solderel.android.gifty.R;
import lt.solderel.android.gifty.SettingsAdapter;

public class OrNeedUpdateCacheTask extends AsyncTask<Void, Void, Void> {

	GiftyActivity act;

	public OrNeedUpdateCacheTask(GiftyActivity act) {
		this.act = act;
	}

	@Override
	protected Void doInBackground(Void... params) {

		String serverResponse = null;
		// The "0000000" default applies before any marker is saved, so a first run fetches the
		// list unless the server returns that same string.
		final String cacheResponse = PreferenceManager
				.getDefaultSharedPreferences(act).getString("updatetime",
						"0000000");

		try {
			// A failed check leaves serverResponse null, which the null test below treats as
			// nothing to fetch.
			serverResponse = act.checkUpdates();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.w("Server response", "Cache response : " + cacheResponse);
		Log.w("Server response", "Cache response : " + serverResponse);

		// equals is called on the cached value, which is never null, so a null server value simply
		// compares unequal.
		if (!cacheResponse.equals(serverResponse)) {
			if (serverResponse != null) {
				// make a new country list call
				try {
					StringBuilder builder = new StringBuilder();
					HttpURLConnection urlConnection = null;
					try {
						URL url = new URL(act
								.getString(R.string.api_country));
						urlConnection = (HttpURLConnection) url
								.openConnection();
						BufferedInputStream in = new BufferedInputStream(
								urlConnection.getInputStream());
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(in));
						String line;
						// readLine drops line breaks, so the saved list is the body with its lines
						// joined together.
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						SettingsAdapter.setCountryUrlList(builder.toString(),
								act.getApplicationContext());
					} catch (Exception e) {
						e.printStackTrace();
						// The update value is not stored, so the next check fetches the list again.
						return null;
					} finally {
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// update timestamp
				act.putTimeToPrefs(serverResponse);
			}
		}
		return null;
	}
}
