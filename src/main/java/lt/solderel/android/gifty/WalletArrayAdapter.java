/*
 * Turns each WalletEntity in the activity's shared list into a row view, choosing between a
 * "nodata" message, the header at position 0 and a coupon card. A coupon card shows the gift name,
 * a bold green code, the validity date and an image that Picasso loads from an url built from the
 * coupon's root path, its image id and screen-based size limits. The card's tag holds the coupon
 * url, which WalletActivity opens on click. Each call inflates a new view instead of reusing
 * oldView.
 */
package lt.solderel.android.gifty;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import lt.solderel.android.gifty.entities.Photo;
import lt.solderel.android.gifty.entities.WalletEntity;

public class WalletArrayAdapter extends ArrayAdapter<Object> {

    private static final String LOG_TAG = "WalletArrayAdapter ";

    private Context mContext;

    ArrayList<Object> arrdata;
    Activity activity;

    LayoutInflater inflator;
    ImageLoader imageLoader;

    /**
     * Overwritten with the current entity on every getView call.
     */
    WalletEntity data;

    /**
     * Keeps the last view built for each position; building a position again replaces the earlier
     * view.
     */
    HashMap<Integer, Object> map = new HashMap<>();

    public WalletArrayAdapter(Context context, Activity activity,
                              ArrayList<Object> array) {
        // The layout id given here is not used for rows, because getView inflates its own layouts.
        super(activity, R.layout.gift_coupon, array);

        this.mContext = context;
        this.arrdata = array;
        this.activity = activity;

        inflator = (LayoutInflater) (mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));

    }

    @Override
    public View getView(int position, View oldView, ViewGroup parent) {

        Log.w(LOG_TAG, "position : " + position);

        // Every element must be a WalletEntity, or this cast throws ClassCastException.
        data = (WalletEntity) arrdata.get(position);
        View view;

        // Checked before the position test, so a "nodata" entry gets the message layout wherever
        // it sits.
        if (data.getGiftname().equals("nodata")) {

            view = inflator.inflate(R.layout.walletnodata, parent, false);
            view.setClickable(false);
            return view;
        }

        if (position == 0) {

            view = inflator.inflate(R.layout.wallet_item_header, parent, false);
            view.setClickable(false);
            return view;
        }

        // The height and width limits come from Photo for this activity, with
        // GiftyActivity.PHOTO_HEIGHT_DELTA_DP passed for the height and zero for the width.
        String small = activity.getString(R.string.api_photo_jpg,
                data.getGiftrooturl() + "/",
                data.getImageId(),
                Photo.getMaxHeight(activity, GiftyActivity.PHOTO_HEIGHT_DELTA_DP),
                Photo.getMaxWidth(activity, 0));

        Log.w(LOG_TAG, "Creating View with data position : "
                + position);

        view = inflator.inflate(R.layout.giftcouponlayout, parent, false);

        ImageView imageview = view
                .findViewById(R.id.coupon_imageview);

        // The placeholder shows while the image loads, and the overflow icon replaces the image if
        // the load fails.
        Picasso.with(mContext)
                .load(small)
                .placeholder(R.drawable.card_background_white)
                .error(R.drawable.ic_action_overflow).into(
                imageview);

        Log.w(LOG_TAG, "Testing url wallet array adapt : " + small);
        TextView gifttxt = view
                .findViewById(R.id.coupon_giftname_text);
        TextView codetxt = view.findViewById(R.id.coupon_code);

        TextView validtill = view
                .findViewById(R.id.coupon_expiration_text);
        validtill
                .setText(activity.getString(R.string.WalletValidTillText)
                        + data.getGiftvalidtill());

        codetxt.setText(data.getGiftcode());
        codetxt.setTextColor(Color.rgb(0, 128, 0));
        codetxt.setTypeface(null, Typeface.BOLD);

        try {

            gifttxt.setText(data.getGiftname());

        } catch (Exception e) {

            e.printStackTrace();
        }

        // WalletActivity's click listener reads this tag to open the coupon page.
        view.setTag(data.getGifturl());
        map.put(position, view);
        return view;
    }

}
