/*
 * Fetches the category list for the current country, user and language, and turns each JSON
 * element into a Category. The resulting array goes to the owning GiftyActivity. The request
 * starts from the constructor through connect. On any failure the activity is told and HttpTask's
 * no-internet handling follows. The activity is held weakly, and each callback is skipped once it
 * has been collected.
 */
package lt.solderel.android.gifty.http;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;

import lt.solderel.android.gifty.GiftyActivity;
import lt.solderel.android.gifty.GiftyApplication;
import lt.solderel.android.gifty.R;
import lt.solderel.android.gifty.entities.Category;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListHttpTask extends HttpTask {

    private WeakReference<GiftyActivity> activityRef;

    public CategoryListHttpTask(GiftyActivity activity) {
        this.activityRef = new WeakReference<GiftyActivity>(activity);
        // activityRef is assigned before connect because getUrl, which builds the request URL,
        // reads it.
        connect(activity);
    }

    @Override
    protected String getUrl() {
        GiftyActivity activity = this.activityRef.get();
        if (null == activity) {
            // A null URL makes new URL throw in run, so a collected activity turns into a failed
            // task rather than a request.
            return null;
        }
        GiftyApplication app = this.activityRef.get().getApp();
        return getContext().getString(R.string.api_category_list, app.getCountryUrlPrefix(), app.getUid(), app.getLanguage(), GiftyActivity.appVersionName(activity));
    }

    @Override
    public boolean onTaskSuccess(Activity activity, String result) {
        try {

            // Expects a top-level JSON array. If it or any element fails to parse, the error is
            // printed and the task fails as a failed request does.
            JSONArray jsonCategories = new JSONArray(result);
            Category[] categories = new Category[jsonCategories.length()];
            Log.w("CategoryListHttpTask","test Cat HttpTask : "+jsonCategories);
            JSONObject object = null;
            for (int i = 0; i < jsonCategories.length(); i++) {
                object = jsonCategories.getJSONObject(i);
                categories[i] = new Category(object);
                Log.w("CategoryListHttpTask","test Cat HttpTask : "+categories[i]);
            }
            GiftyActivity _activity = this.activityRef.get();
            if (null != _activity) {
                _activity.onCategoriesFetched(categories);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Parse errors take the same path as network errors: the activity gets
            // onCategoriesFetchFailed and the no-internet screen opens.
            return onTaskFailed(activity, ex);
        }
        return true;
    }

    @Override
    public boolean onTaskFailed(Activity activity, Exception e) {
        GiftyActivity _activity = this.activityRef.get();
        if (null != _activity) {
            _activity.onCategoriesFetchFailed();
        }
        // Returns whatever HttpTask returns after starting NoInternetActivity.
        return super.onTaskFailed(activity, e);
    }

}
