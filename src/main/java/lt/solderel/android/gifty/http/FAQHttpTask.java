/*
 * Fetches the FAQ list for the current country, user and language, and delivers it to FAQActivity
 * as FAQ objects. The request starts from the constructor. A parse failure delivers null instead
 * of going to onTaskFailed, so only request failures use HttpTask's no-internet handling.
 */
package lt.solderel.android.gifty.http;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import lt.solderel.android.gifty.FAQActivity;
import lt.solderel.android.gifty.GiftyActivity;
import lt.solderel.android.gifty.GiftyApplication;
import lt.solderel.android.gifty.R;
import lt.solderel.android.gifty.entities.FAQ;

import org.json.JSONArray;

public class FAQHttpTask extends HttpTask {

    private static final String LOG_TAG = "Gifty/FAQHttpTask";
    Context context;
    public FAQHttpTask(FAQActivity activity) {
        this.context = activity;
        connect(activity);
    }

    @Override
    protected String getUrl() {
        // The cast needs the task to be connected to a FAQActivity, which the constructor
        // guarantees.
        GiftyApplication app = ((FAQActivity)getContext()).getApp();
        return getContext().getString(R.string.api_faq, app.getCountryUrlPrefix(), app.getUid(), app.getLanguage(),GiftyActivity.appVersionName(context));
    }

    @Override
    public boolean onTaskSuccess(Activity activity, String result) {
        try {
            JSONArray faqsJson = new JSONArray(result);
            FAQ[] faqs = new FAQ[faqsJson.length()];
            for (int i = 0; i < faqsJson.length(); i ++) {
                faqs[i] = new FAQ(faqsJson.getJSONObject(i));
            }
            ((FAQActivity)activity).onFetched(faqs);
        }catch (Exception ex){
            // Logging is wrapped in its own try, so a failure while logging the raw result still
            // lets onFetched(null) run.
            try{
                Log.d(LOG_TAG,result);
                ex.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            ((FAQActivity)activity).onFetched(null);
        }
        // Returns true in both branches, marking the task as handled whether or not parsing
        // worked.
        return true;
    }
}
