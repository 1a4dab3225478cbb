/*
 * Parses a product from JSON, including its packaging options, and keeps the raw JSON text in
 * json. Required keys are read with get methods and throw JSONException when absent.
 * product_accusative_name, product_conditions and product_standart_conditions are optional and
 * default to an empty string.
 */
package lt.solderel.android.gifty.entities;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Serializable {
    public int id;
    public final int imageId;
    public String name;
    public final String description;
    public final String product_currency;

    public String getProduct_currency() {
        return product_currency;
    }

    public final float price;
    public final boolean isDeliverable;
    public final boolean isPackagable;
    public final String productaccusname;
    public final String fullTerms;
    public final String json;
    public final String conditions;
    public final String standartConditions;

    public final Package[] packages;

    public Product(JSONObject productJson) throws JSONException {
        id = productJson.getInt("product_id");
        imageId = productJson.getInt("product_image_id");
        name = productJson.getString("product_name");
        // The non-greedy pattern removes each tag separately and keeps the text between tags, so
        // "<b>Gift</b> card" becomes "Gift card".
        description = productJson.getString("product_description").replaceAll("\\<.*?\\>", "");
        fullTerms = productJson.getString("product_full_terms").replaceAll("\\<.*?\\>", "");
        product_currency = productJson.getString("product_currency");
        price = (float) productJson.getDouble("product_price");
        // Any value above zero counts as true, so 2 behaves like 1, while 0 or a negative value
        // means false.
        isDeliverable = productJson.getInt("product_is_deliverable") > 0;
        isPackagable = productJson.getInt("product_is_packagable") > 0;
        productaccusname = productJson.optString("product_accusative_name");

        json = productJson.toString();

        if(productJson.has("product_conditions")) {
            conditions = productJson.getString("product_conditions").replaceAll("\\<.*?\\>", "");
        } else {
            conditions = "";
        }

        if(productJson.has("product_standart_conditions")) {
            standartConditions = productJson.getString("product_standart_conditions").replaceAll("\\<.*?\\>", "");
        } else {
            standartConditions = "";
        }

        // packages is null, not empty, for non-packagable products, so code that reads it must
        // check isPackagable first. The array keeps the JSON order.
        if (isPackagable) {
            JSONArray packs = productJson.getJSONArray("product_packages");
            packages = new Package[packs.length()];
            for (int i = 0; i < packs.length(); i++) {
                JSONObject packageJson = packs.getJSONObject(i);
                packages[i] = new Package(packageJson);
            }
        } else {
            packages = null;
        }
    }

    public String getPhotoUrl(FragmentActivity context, int width, int height) {
        return Photo.getUrlJpg(context, imageId, width, height);
    }

    /**
     * Formats the price with two decimals in the default locale, then a space and the currency.
     * For example, 12.5 and EUR give "12.50 EUR" where the locale uses a decimal point.
     */
    public String getFormattedPrice() {
        return String.format("%.2f " + getProduct_currency(), price);
    }
}
