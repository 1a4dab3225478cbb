/*
 * Shows up to three packaging choices for a packagable product and reports which one is selected.
 * onCreateView returns an empty placeholder view for products that cannot be packed; otherwise it
 * sets the title text, loads each package image with Glide, and wires the three package views so
 * that exactly one is selected at a time, the second one by default. getSelectedPackageId maps the
 * selected slot to the package at that index in product.packages.
 */
package lt.solderel.android.gifty;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import lt.solderel.android.gifty.entities.Photo;
import lt.solderel.android.gifty.entities.Product;

public class ProductPackagingFragment extends Fragment {

    /**
     * The layout ids used as switch labels in setupInteraction and as lookup keys for the three
     * package views.
     */
    private static final int PACKAGE_1_ID = R.id.product_package_1;
    private static final int PACKAGE_2_ID = R.id.product_package_2;
    private static final int PACKAGE_3_ID = R.id.product_package_3;

    /**
     * The three selectable package containers; set by setupInteraction and read by
     * getSelectedPackageId.
     */
    private View package1;
    private View package2;
    private View package3;

    private Product product;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final FragmentActivity activity = this.getActivity();
        this.product = activity != null ? ((ProductActivity)activity).getProduct() : null;

        // Non-packagable products get an empty placeholder view, so the layout is never inflated
        // and the package views are never assigned.
        if (this.product == null || !this.product.isPackagable) {
            return new View(this.getActivity());
        }


        final View v = inflater.inflate(R.layout.product_packaging, container, false);

        this.setTexts(v);
        this.setupImages(v);
        this.setupInteraction(v);

        return v;
    }

    private void setTexts(final View root) {
        final Activity activity = this.getActivity();

        if (activity != null) {
            ((TextView) root.findViewById(R.id.product_how_to_pack_title)).setText(activity.getApplicationContext().getString(R.string.how_to_pack));
        }
    }


    /**
     * Image height is one third of the width from Photo.getMaxWidth, and the requested size is 1.5
     * times that; e.g. a width of 900 gives 300 and 450.
     */
    private void setupImages(View root) {
        if (this.product != null && this.product.packages != null) {
            Activity activity = this.getActivity();
            int imageWidth = Photo.getMaxWidth(activity, 26);
            int imageHeight = imageWidth / 3;
            int imageHeightExpand = (int) (imageHeight * 1.5);
            final DrawableCrossFadeFactory crossFadeFactory =
                    new DrawableCrossFadeFactory.Builder()
                            .setCrossFadeEnabled(true)
                            .build();

            this.initImage((ImageView) root.findViewById(R.id.product_package_image_1), 0, imageHeight, imageHeightExpand, crossFadeFactory);
            this.initImage((ImageView) root.findViewById(R.id.product_package_image_2), 1, imageHeight, imageHeightExpand, crossFadeFactory);
            this.initImage((ImageView) root.findViewById(R.id.product_package_image_3), 2, imageHeight, imageHeightExpand, crossFadeFactory);
        }
    }

    /**
     * Loads one slot only if packages has an entry at idx; slots beyond the array keep their empty
     * image.
     */
    private void initImage(ImageView iv, Integer idx, Integer width, Integer height, DrawableCrossFadeFactory crossFadeFactory) {
        if (this.product.packages.length > idx) {
            ((View)iv.getParent()).setMinimumHeight(width);

            String imageName = this.product.packages[idx].getPhotoUrl(this.getActivity(), width, height);
            // A small progress drawable shows while loading, the image is centred inside the view,
            // and it fades in once the full-size image arrives.
            Glide.with(this).load(imageName)
                    .placeholder(R.drawable.progress_small_holo).centerInside()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                    .into(iv);
        }
    }


    /**
     * Gives the three package views radio-button behaviour through their selected state; the
     * second one starts selected.
     */
    private void setupInteraction(View root) {
        View.OnClickListener click = (View v) -> {
            switch (v.getId()) {
                case ProductPackagingFragment.PACKAGE_1_ID:
                    this.package1.setSelected(true);
                    this.package2.setSelected(false);
                    this.package3.setSelected(false);
                    break;
                case ProductPackagingFragment.PACKAGE_2_ID:
                    this.package1.setSelected(false);
                    this.package2.setSelected(true);
                    this.package3.setSelected(false);
                    break;
                case ProductPackagingFragment.PACKAGE_3_ID:
                    this.package1.setSelected(false);
                    this.package2.setSelected(false);
                    this.package3.setSelected(true);
                    break;
            }
        };

        this.package1 = root.findViewById(ProductPackagingFragment.PACKAGE_1_ID);
        this.package2 = root.findViewById(ProductPackagingFragment.PACKAGE_2_ID);
        this.package3 = root.findViewById(ProductPackagingFragment.PACKAGE_3_ID);

        this.package1.setOnClickListener(click);
        this.package2.setOnClickListener(click);
        this.package3.setOnClickListener(click);

        this.package2.setSelected(true);
    }

    /**
     * Returns the id of the package at the selected slot, or 0 when that slot has no package; e.g.
     * with two packages and the third slot selected, the result is 0.
     */
    public int getSelectedPackageId() {

        if (this.package1.isSelected() && this.product.packages != null && this.product.packages.length > 0) {
            return this.product.packages[0].id;
        }
        else if (this.package2.isSelected() && this.product.packages != null && this.product.packages.length > 1) {
            return this.product.packages[1].id;
        }
        else if (this.package3.isSelected() && this.product.packages != null && this.product.packages.length > 2) {
            return this.product.packages[2].id;
        }
        else {
            return 0;
        }
    }
}
