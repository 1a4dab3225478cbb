/*
 * Base class for GET requests whose URL comes from the subclass. It runs on ignition's
 * IgnitedAsyncTask. run downloads the body as one string, and the subclass's onTaskSuccess
 * receives it. Any failure resets the default country and opens NoInternetActivity, with a 404
 * flagged in the intent.
 */
package lt.solderel.android.gifty.http;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.github.ignition.core.tasks.IgnitedAsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import lt.solderel.android.country.CountryArrayAdapter;
import lt.solderel.android.gifty.NoInternetActivity;
import lt.solderel.android.gifty.R;

import org.apache.http.client.HttpResponseException;

public abstract class HttpTask extends IgnitedAsyncTask<Activity, Void, Void, String> {

    /**
     * Intent extra key. It is set to 404 only when the request failed with not found, and left
     * unset otherwise.
     */
    public static final String HTTP_ERROR = "httperror";
    private static final String LOG_TAG = "Gifty/HttpTask";
    protected abstract String getUrl();

    @Override
    public String run(Void... params) throws Exception {
        // getUrl is called once for this log and again for the request, so subclasses should
        // return the same value both times.
        Log.w(LOG_TAG,"+++++++++++++++++++++++++++++++++ : "+getUrl());
        String responseString = null;
        HttpURLConnection urlConnection = null;
        StringBuilder builder = new StringBuilder();
        try {
            URL url = new URL(getUrl());
            urlConnection = (HttpURLConnection)url.openConnection();
            // A failed request goes to onTaskFailed; an HTTP error status carries its code there.
            if (urlConnection.getResponseCode() >= 400) {
                throw new HttpResponseException(urlConnection.getResponseCode(), urlConnection.getResponseMessage());
            }
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            // Lines are appended without separators, so line breaks in the body are dropped. An
            // empty body returns an empty string.
            while((responseString = reader.readLine()) != null) {
                builder.append(responseString);
            }
        }finally {
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return builder.toString();
    }

    @Override
    public boolean onTaskFailed(Activity context, Exception ex) {
        super.onTaskFailed(context, ex);
        CountryArrayAdapter.setDefaultCountry(context, -1);
        Intent intent = new Intent(context, NoInternetActivity.class);

        // The HttpResponseException from run is looked for as the cause of ex, not ex itself. Any
        // other failure opens the screen without the extra.
        Throwable cause = ex.getCause();
        if (cause instanceof HttpResponseException) {
            HttpResponseException httpResponseException = (HttpResponseException) cause;
            if (httpResponseException.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                intent.putExtra(HTTP_ERROR, HttpURLConnection.HTTP_NOT_FOUND);
            }
        }
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Returning true marks the failure as handled. The subclass overrides pass this value on.
        return true;
    }
}
