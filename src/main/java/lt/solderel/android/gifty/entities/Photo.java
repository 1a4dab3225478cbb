/*
 * Static helpers that build image URLs from string-resource templates and compute the screen space
 * left after a margin.
 */
package lt.solderel.android.gifty.entities;

import android.app.Activity;

import com.github.ignition.support.IgnitedScreens;

import lt.solderel.android.gifty.GiftyApplication;
import lt.solderel.android.gifty.R;

public class Photo {
    /**
     * The activity's Application must be the app's own application class, or the cast throws
     * ClassCastException. The template gets the country prefix, image id, height and width, in
     * that order.
     */
    public static String getUrl(Activity context, int imageId, int width, int height) {
        GiftyApplication app = (GiftyApplication) context.getApplication();
        return String.format(context.getString(R.string.api_photo), app.getCountryUrlPrefix(), imageId, height, width);
    }
    public static String getUrlJpg(Activity context, int imageId, int width, int height) {
        GiftyApplication app = (GiftyApplication) context.getApplication();
        return String.format(context.getString(R.string.api_photo_jpg), app.getCountryUrlPrefix(),imageId, height, width);
    }

    /**
     * Subtracts the margin once, after converting it from dp to pixels: a 1080 px wide screen with
     * a margin that converts to 48 px gives 1032.
     */
    public static int getMaxWidth(Activity activity, int marginDp) {
        int paddingPx = IgnitedScreens.dipToPx(activity, marginDp);
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        return screenWidth - paddingPx;
    }

    public static int getMaxHeight(Activity activity, int marginDp) {
        int paddingPx = IgnitedScreens.dipToPx(activity, marginDp);
        int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        return screenHeight - paddingPx;
    }
}
