/*
 * Renders a product summary block with name, price, a delivery hint and a photo. The product comes
 * from the host activity through the ProductActivity interface, and a null product leaves the text
 * fields empty and loads no photo. A true "arg" argument switches the block to compact mode. The
 * photo size is derived from the screen width and passed, with that width, to the product's photo
 * URL builder, and Glide loads the result into the image view.
 */
package lt.solderel.android.gifty;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.github.ignition.support.IgnitedScreens;

import lt.solderel.android.gifty.entities.Product;

public class ProductInfoFragment extends Fragment {
	
	/**
	 * Every host activity must implement this interface, because onCreateView casts its activity
	 * to it.
	 */
	public interface ProductActivity {
		Product getProduct();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.product_info_block, parent, false);

		// Compact mode applies only when "arg" is present and true, so a fragment without
		// arguments shows the full block.
		if (getArguments() != null && getArguments().getBoolean("arg", false)) {
			view.findViewById(R.id.separator).setVisibility(View.GONE);
			view.findViewById(R.id.product_info_btn).setVisibility(View.GONE);
		}
		
    	ProductActivity activity = (ProductActivity)getActivity();
		
		Product product = activity != null ? activity.getProduct() : null;

		((TextView)view.findViewById(R.id.product_name)).setText(product != null ? product.name : "");		
		((TextView)view.findViewById(R.id.product_price)).setText(product != null ? product.getFormattedPrice() : "");

		TextView info = view.findViewById(R.id.product_info);
		// There are three cases: deliverable and packagable, deliverable only, and everything
		// else, including a null product, which hides the hint.
		if (product != null && product.isDeliverable && product.isPackagable)
			info.setText(getActivity().getApplicationContext().getString(R.string.delivery_and_package_hint));
		else if (product != null && product.isDeliverable)
			info.setText(getActivity().getApplicationContext().getString(R.string.delivery_only_hint));
		else
			info.setVisibility(View.GONE);
		
		// The 73 dp is held back from the screen width, and 10 dp is taken off the photo as its
		// left margin.
		int reservedWidth = IgnitedScreens.dipToPx(getActivity(), 73);
        int leftMargin = IgnitedScreens.dipToPx(getActivity(), 10);
        
    	WindowManager window = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);		
		if (window != null) { // window should be never null, but...
            int screenWidth = window.getDefaultDisplay().getWidth();
            int bannerWidth = screenWidth - reservedWidth;

	        // The photo takes a third of the banner minus the margin, truncated. For example, with
	        // a 720 px screen, 146 px reserved and a 20 px margin, the banner is 574, a third is
	        // about 191.3, and minus 20 that gives 171.
	        int photoSize = (int)(bannerWidth * 0.333333333f - leftMargin);

			if (product != null) {
				// Both the computed photo size and the full screen width are handed to the product
				// to build the image URL.
				String photoUrl = product.getPhotoUrl(getActivity(), photoSize, screenWidth);
	
				ImageView photo = view.findViewById(R.id.product_photo);

				DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

				// Glide ties the request to this fragment's lifecycle. It shows a progress
				// placeholder while loading, caches both source and resized images on disk, and
				// cross-fades the loaded image in.
				Glide.with(this)
						.load(photoUrl)
						.placeholder(R.drawable.progress_small_holo)
						.centerInside()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.transition(DrawableTransitionOptions.withCrossFade(factory))
						.into(photo);
			}
		}

		return view;
    }
}
