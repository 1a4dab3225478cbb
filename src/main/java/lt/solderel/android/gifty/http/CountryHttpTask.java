/*
 * Downloads the list of countries and separately asks the server which country the device is in.
 * Every JSON entry becomes a CountryEntity in serverlist. On a first start, an entry enabled for
 * production that matches the detected code is applied to the application as its URL prefix,
 * locale and name. onPostExecute shows the dialog and hands the list and dialog to GiftyActivity.
 * Errors are only printed, leaving the list empty or partly filled.
 */
package lt.solderel.android.gifty.http;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import lt.solderel.android.gifty.GiftyActivity;
import lt.solderel.android.gifty.GiftyApplication;
import lt.solderel.android.gifty.R;
import lt.solderel.android.gifty.entities.CountryEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryHttpTask extends AsyncTask<Void,Void,Void> {
	private static final String LOG_TAG = "CountryHttpTask";
	
	/**
	 * serverlist is filled on the worker thread and read in onPostExecute. It is cleared at the
	 * start of each run.
	 */
	ArrayList<CountryEntity> serverlist = new ArrayList<>(); 

	Activity activity;
	private GiftyActivity countryList;
	
	Dialog dialogview;
	
	/**
	 * Only when this is true may the server-detected country be applied automatically.
	 */
	boolean isStartFirstDialog;

	public CountryHttpTask(Activity activity, GiftyActivity countryList,Dialog dialogview, boolean isStartFirstDialog){
		this.activity = activity;
		this.countryList =   countryList;
		this.dialogview =  dialogview;
		this.isStartFirstDialog = isStartFirstDialog;
	}

	@Override
	protected Void doInBackground(Void... params) {
		serverlist.clear();
		try {
			String response = downloadServersData();
			JSONArray jsonCountryList =  new JSONArray(response);
			JSONObject object = null;
			GiftyApplication application = (GiftyApplication) activity.getApplication();
			// This is a second request, made after the list download. It returns null when the
			// request or parsing fails, and then no country is applied.
			String currentCountry = getCurrentCountry();
			for (int i = 0; i < jsonCountryList.length(); i++) {
				object = jsonCountryList.getJSONObject(i);
				CountryEntity country = new CountryEntity (object);
				// use the country detected by the server as the default one
				if ( currentCountry!=null && country.getCountrycode().equals(currentCountry) && this.isStartFirstDialog  && country.isEnabledForProduction()) {
					Log.w(LOG_TAG, "Country response test : " + currentCountry + " && " + country.getServerurl());
					application.setCountryUrlPrefix(country.getServerurl());
					application.setCountryLocale(country.getCountrycode());
					application.setCountryName(country.getCountryName());
					// cancel makes AsyncTask call onCancelled instead of onPostExecute, so after a
					// country is applied the dialog is not shown and countryList is not called
					// back. The loop still runs to the end, filling serverlist.
					this.cancel(true);
				}
				// Every parsed entry is added, including the one just applied and entries not
				// enabled for production.
				serverlist.add(country);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// The dialog is shown only while the activity is alive, and errors from show() are
		// ignored. The callback below runs either way.
		if (null != activity && !activity.isFinishing()) {
			try{ dialogview.show(); }catch (Exception e){ }		
		}
		this.countryList.onCountryHttpTaskCompletes(serverlist, dialogview);
		super.onPostExecute(result);
	}


	private String downloadServersData() {

		String responseString = null;
		HttpURLConnection connection = null;
		StringBuilder builder = new StringBuilder();

		try {
			// The country list URL is a fixed resource and is not built on a country prefix.
			URL url = new URL(activity.getString(R.string.api_country));
			connection = (HttpURLConnection) url.openConnection();
			InputStream in = new BufferedInputStream(connection.getInputStream());
			InputStreamReader inputStreamReader = new InputStreamReader(in);

			BufferedReader reader = new BufferedReader(inputStreamReader);
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			responseString = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Returns null when the request fails, which makes the JSONArray parse in doInBackground
		// fail into its catch.
		return responseString;
	}

	private String getCurrentCountry() {

		String responseString = null;
		HttpURLConnection connection = null;
		StringBuilder builder = new StringBuilder();

		try {
			URL url = new URL(activity.getString(R.string.api_current_country));
			connection = (HttpURLConnection) url.openConnection();
			InputStream in = new BufferedInputStream(connection.getInputStream());
			InputStreamReader inputStreamReader = new InputStreamReader(in);

			BufferedReader reader = new BufferedReader(inputStreamReader);
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			Log.w(LOG_TAG, builder.toString());
			JSONObject json = new JSONObject(builder.toString());
			// optString yields an empty string rather than null when "country_code" is missing.
			responseString = json.optString("country_code");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return responseString;
	}
}
