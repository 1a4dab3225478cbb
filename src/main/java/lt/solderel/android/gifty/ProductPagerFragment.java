/*
 * Shows one product page: name, formatted price and a photo loaded through Glide while a progress
 * bar spins. newInstance puts the product and its page position straight into fields rather than
 * the arguments Bundle, so a fragment the system recreates starts with both null and first draws
 * blank text. To recover, onSaveInstanceState writes the position into the Bundle and the product
 * as JSON into default shared preferences under "product_<position>". onViewStateRestored runs
 * after onViewCreated, reads them back and redraws the page. The photo size limits are static and
 * shared by every instance.
 */
package lt.solderel.android.gifty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import lt.solderel.android.gifty.entities.Product;

// Instances of this class are fragments representing a single
// product screen
public class ProductPagerFragment extends Fragment {
    /**
     * Both stay null until newInstance sets them or onViewStateRestored restores them; a null
     * position also stops anything being saved.
     */
    private Product product = null;
    private Integer position = null;
    /**
     * Static so one setPhotoDimensions call covers all pages; they stay 0 until that call and are
     * read when each page's view is set up.
     */
    private static int maxPhotoWidth;
    private static int maxPhotoHeight;

    // Creates a new instance of this fragment
    static ProductPagerFragment newInstance(final Product product, final int position) {
        // The fields live only as long as this object; a copy the framework rebuilds through the
        // no-argument constructor has neither value.
        final ProductPagerFragment productPagerFragment = new ProductPagerFragment();
        productPagerFragment.product = product;
        productPagerFragment.position = position;

        return productPagerFragment;
    }

    @Nullable
    @Override
    public View onCreateView(final @NonNull LayoutInflater inflater, final @Nullable ViewGroup container, final @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product_item, container, false);
    }

    @Override
    public void onViewCreated(final @NonNull View view, final @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initializeView();
    }

    // Initializes the view
    private void initializeView() {
        final View view = getView();
        if(view == null) {
            return;
        }

        final TextView productTitle = view.findViewById(R.id.product_title);
        // With no product, the title, the price and the photo URL all fall back to empty strings.
        productTitle.setText(product != null ? product.name : "");

        final TextView productPrice = view.findViewById(R.id.product_price);
        productPrice.setText(product != null ? product.getFormattedPrice() : "");

        final ImageView photoImageView = view.findViewById(R.id.product_photo);

        final ProgressBar loadingProgressBar = view.findViewById(R.id.product_progress_bar);
        // Shown before the load starts and hidden in both Glide callbacks, so it disappears
        // whether the photo arrives or fails.
        loadingProgressBar.setVisibility(View.VISIBLE);

        final String photoUrl = product != null ? product.getPhotoUrl(getActivity(), maxPhotoWidth, maxPhotoHeight) : "";
        Glide
            .with(this)
            .load(photoUrl)
            .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(final @Nullable GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
                    loadingProgressBar.setVisibility(View.GONE);

                    // Returning false leaves the rest of the failure handling to Glide.
                    return false;
                }

                @Override
                public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {
                    loadingProgressBar.setVisibility(View.GONE);

                    // Returning false lets Glide put the loaded drawable into the ImageView
                    // itself.
                    return false;
                }
            })
            .into(photoImageView);

        ((View) photoImageView.getParent()).setTag(product);
        // The product, possibly null, is attached as the tag of both the photo's parent and the
        // info view, so code holding either view can read the product back from it.
        view.findViewById(R.id.product_info).setTag(product);
    }

    // Sets the desired maximum dimensions
    // of the products pictures
    static void setPhotoDimensions(final int width, final int height) {
        // Only photo URLs built after this call use the new size; pages already drawn keep theirs.
        ProductPagerFragment.maxPhotoHeight = height;
        ProductPagerFragment.maxPhotoWidth = width;
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        // put product's position int saved instance state Bundle
        if(position != null) {
            // The position is saved even when product is null; the early return below only skips
            // the preferences write.
            outState.putInt("position", position);

            // Store the product in the shared preferences
            final Context context = getContext();
            if(context == null || product == null) {
                return;
            }

            // For example, position 3 is stored under "position" and its product under the key
            // "product_3"; apply() writes the preferences in the background.
            try {
                final Gson gson = new Gson();
                final String productJson = gson.toJson(product);
                if(productJson != null) {
                    // save product as JSON
                    PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .edit()
                        .putString("product_" + position, productJson)
                        .apply();
                }
            } catch(final Exception ignored) {
                // just in case Gson throws
                // an exception for some reason
            }
        }
    }

    @Override
    public void onViewStateRestored(final @Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        final Context context = getContext();
        if(savedInstanceState == null || context == null) {
            return;
        }

        try {
            // -1 marks a Bundle with no saved position, which ends the restore.
            final int restoredPosition = savedInstanceState.getInt("position", -1);
            if(restoredPosition == -1) {
                return;
            }

            // Only a fragment that has lost its position takes the saved one, so a fragment built
            // by newInstance keeps its own product.
            if(position == null || position == -1) {
                position = restoredPosition;

                final String productJson = PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .getString("product_" + restoredPosition, null);

                if(productJson != null) {
                    final Gson gson = new Gson();
                    final Product restoredProduct = gson.fromJson(productJson, Product.class);

                    if(restoredProduct != null) {
                        product = restoredProduct;
                        // A redraw is needed because onViewCreated already ran initializeView with
                        // a null product and left the text blank.
                        initializeView();
                    }
                }
            }
        } catch (final Exception ignored) {
            // just in case Gson throws
            // an exception for some reason
        }
    }
}
