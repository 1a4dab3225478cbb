/*
 * Holds one packaging option parsed from JSON and throws JSONException on a missing key.
 * getPhotoUrl builds the URL through Photo.getUrl, not the JPEG variant that Product uses.
 */
package lt.solderel.android.gifty.entities;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Package {
    public final int id;
    public final int imageId;
    public final String name;

    public Package(JSONObject packageJson) throws JSONException {
        id = packageJson.getInt("package_id");
        imageId = packageJson.getInt("package_image_id");
        name = packageJson.getString("package_name");
    }

    public String getPhotoUrl(FragmentActivity context, int width, int height) {
        return Photo.getUrl(context, imageId, width, height);
    }
}
