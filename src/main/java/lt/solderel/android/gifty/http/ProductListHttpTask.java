/*
 * Fetches the product list for one category. getUrl builds the request from the api_product_list
 * string and values held by the GiftyApplication. onTaskSuccess parses the JSON array into Product
 * objects and passes them to onProductsFetched. A parse error or failed request calls
 * onProductsFetchFailed. Both callbacks cast the activity to GiftyActivity, so the task must run
 * from one.
 */
package lt.solderel.android.gifty.http;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import lt.solderel.android.gifty.GiftyActivity;
import lt.solderel.android.gifty.GiftyApplication;
import lt.solderel.android.gifty.NoInternetActivity;
import lt.solderel.android.gifty.R;
import lt.solderel.android.gifty.entities.Product;
import lt.solderel.android.gifty.helpers.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListHttpTask extends HttpTask {

	private static final String LOG_TAG = "ProductListHttpTask";
	private final String category;

	public ProductListHttpTask(final Activity activity, final String category) {
		connect(activity);
		this.category = category;
	}

	@Override
	protected String getUrl() {
		final GiftyActivity activity = (GiftyActivity) getContext();
		final GiftyApplication app = activity.getApp();
		// The arguments fill the format placeholders of api_product_list in this order.
		return getContext().getString(R.string.api_product_list,
				app.getCountryUrlPrefix(), category, app.getUid(),
				app.getLanguage(), GiftyActivity.appVersionName(app));
	}

	@Override
	public boolean onTaskSuccess(final Activity activity, final String result) {
		// Connectivity is checked again after a response arrives. When offline, the result is not
		// parsed and the activity is replaced by NoInternetActivity.
		if (NetworkUtils.isOnline(activity)) {
			try {
				final JSONArray productsJson = new JSONArray(result);
				final ArrayList<Product> products = new ArrayList<Product>(
						productsJson.length());
				for (int i = 0; i < productsJson.length(); i++) {
					final JSONObject object = productsJson.getJSONObject(i);
					// Adding at index i appends, since the list is filled in order from index 0.
					products.add(i, new Product(object));
				}
				Log.d(LOG_TAG, String.format(
						"Got %d products for category \"%s\"",
						products.size(), category));
				final GiftyActivity gAct = (GiftyActivity) activity;
				gAct.onProductsFetched(products);
			} catch (final Exception e) {
				e.printStackTrace();
				// A body that is not a product list fails as a failed request does.
				return onTaskFailed(activity, e);
			}
			return true;
		} else {
			activity.startActivity(new Intent(activity,
					NoInternetActivity.class));
			activity.finish();
			activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			// Returns false without calling onTaskFailed, so onProductsFetchFailed is not reported
			// in this case.
			return false;
		}
	}

	@Override
	public boolean onTaskFailed(final Activity act, final Exception e) {
		final GiftyActivity gAct = (GiftyActivity) act;
		gAct.onProductsFetchFailed();
		// The activity is notified first, then the base HttpTask handling decides the return
		// value.
		return super.onTaskFailed(act, e);
	}
}
