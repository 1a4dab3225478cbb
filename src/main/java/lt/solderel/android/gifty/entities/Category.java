/*
 * Holds one category parsed from JSON. getInt and getString throw JSONException on a missing key,
 * and toString returns the title for display in lists.
 */
package lt.solderel.android.gifty.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    public final int id;
    public final String title;
    public final String tag;

    public Category(JSONObject categoryJson) throws JSONException {
        id = categoryJson.getInt("category_id");
        title = categoryJson.getString("category_name");
        tag = categoryJson.getString("category_special_name");
    }

    @Override
    public String toString() {
        return title;
    }
}
