/*
 * Sends the device's push-notification choice to the country server as a form-encoded POST of "id"
 * and "set". doInBackground calls postValues and keeps the reply in response. onPostExecute then,
 * on the UI thread, stores the choice through the onPushTaskCompleted callbacks this class
 * implements on itself. A non-200 reply yields an empty string and an exception yields null, and
 * both skip the preference update. The activity is held strongly for the task's lifetime.
 */
package lt.solderel.android.gifty.http;

import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import lt.solderel.android.gifty.GiftyApplication;
import lt.solderel.android.gifty.R;
import lt.solderel.android.gifty.SettingsAdapter;
import lt.solderel.android.gifty.onPushTaskCompleted;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HandlePushNotificationTask  extends AsyncTask<Void,Void,Void> implements onPushTaskCompleted {

    String paramDisableEnable;
    String android_id;
    AppCompatActivity activity;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the write visible to
     * the UI thread.
     */
    String response;

    public HandlePushNotificationTask(String paramDisableEnable, String id, AppCompatActivity activity) {
        super();
        this.paramDisableEnable  = paramDisableEnable ;
        this.android_id         =  id;
        this.activity         =  activity;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Only "enabled" and "disabled" update the "pushkey" preference; any other value just
        // sends the request. The preference is written only when the server answered with 200.
        if(response == null || response.isEmpty()){
            return;
        }
        if(paramDisableEnable.equals("enabled")){
            onCheckboxCheckedResponse();
        }
        if(paramDisableEnable.equals("disabled")){
            onCheckboxUncheckedResponse();
        }
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... params) {
        response = postValues(paramDisableEnable,android_id);
        return null;
    }


    /**
     * Does network I/O on the calling thread, so it must not be called from the main thread. It
     * formats api_push_handler with the country URL prefix and writes the getQuery body. It
     * returns the reply text on 200, an empty string for any other status, and null if anything
     * throws.
     */
    public String postValues(String paramDisableEnable, String android_id) {

        String responseString = null;
        GiftyApplication app = (GiftyApplication)activity.getApplication();
        StringBuilder builder = new StringBuilder();
        try {

            String url = activity.getString(R.string.api_push_handler,app.getCountryUrlPrefix());
            URL urlToRequest = new URL(url);


            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) urlToRequest.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                Log.w("task","device id : "+android_id);
                Log.w("task","device id : "+paramDisableEnable);
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                params.add(new BasicNameValuePair("id", android_id));
                params.add(new BasicNameValuePair("set", paramDisableEnable));

                // The body must be fully written and the stream closed before getResponseCode,
                // which completes the request and reads the status.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(params));
                writer.flush();
                writer.close();
                os.close();
                int responseCode=urlConnection.getResponseCode();

                if(responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = urlConnection.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(in);
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } else {
                    // Any non-200 status yields an empty string, so onPostExecute leaves the
                    // preference unchanged.
                    builder =  new StringBuilder();
                }
                responseString = builder.toString();
                Log.i("SMS ASYNC TASK RESPONSE", responseString);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The disconnect runs in finally, so the connection is released whether the POST
                // succeeded or threw.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseString;
    }

	@Override
	public void onCheckboxCheckedResponse() {
     // Records that notifications are on; called only after a 200 reply to an "enabled" request.
     SettingsAdapter.putNotificationPrefs(SettingsAdapter.PREF_PUSH_KEY,true,activity);
	}
	@Override
	public void onCheckboxUncheckedResponse() {
        // Records that notifications are off; called only after a 200 reply to a "disabled"
        // request.
        SettingsAdapter.putNotificationPrefs(SettingsAdapter.PREF_PUSH_KEY,false,activity);
	}
	/**
	 * Joins the pairs as name=value with "&" between them, URL-encoding each name and value as
	 * UTF-8. For example, id "a b" and set "enabled" give "id=a+b&set=enabled".
	 */
	private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
	{
	    StringBuilder result = new StringBuilder();
	    boolean first = true;

	    for(NameValuePair pair : params)
	    {
	        if (first)
	            first = false;
	        else
	            result.append("&");

	        result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
	        result.append("=");
	        result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
	    }

	    return result.toString();
	}
}
