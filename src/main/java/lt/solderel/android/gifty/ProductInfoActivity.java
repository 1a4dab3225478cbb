/*
 * Shows a full-screen product description. The product is parsed from the intent's JSON extra, and
 * the action bar gets a logo and up navigation. A ProductInfoFragment is then placed in compact
 * mode, and the description and terms are filled in. The activity also serves as that fragment's
 * ProductActivity host, handing it the parsed product through getProduct.
 */
package lt.solderel.android.gifty;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import lt.solderel.android.gifty.entities.Product;

import org.json.JSONObject;

public class ProductInfoActivity extends LocalizationActivity implements ProductInfoFragment.ProductActivity {
	
	private Product product = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("");

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setLogo(R.drawable.ic_gifty_logo_white);
			actionBar.setDisplayUseLogoEnabled(true);
		}
		
		try {
			// The ProductActivity.CONTENT_EXTRA extra must hold the product JSON. A missing extra or
			// bad JSON ends in the catch below.
			product = new Product(new JSONObject(getIntent().getStringExtra(ProductActivity.CONTENT_EXTRA)));
	
			setContentView(R.layout.product_info);

			Bundle bundle = new Bundle();
			// Setting "arg" to true makes ProductInfoFragment hide its separator and info button.
			bundle.putBoolean("arg", true);

			ProductInfoFragment info = new ProductInfoFragment();
			info.setArguments(bundle);

			// The commit runs asynchronously, and product is already assigned by then, so the
			// fragment can read it through getProduct.
			getSupportFragmentManager().beginTransaction().replace(R.id.product_info_fragment, info).commit();

			((TextView)findViewById(R.id.description)).setText(product.description);
			((TextView)findViewById(R.id.terms)).setText(product.standartConditions);
		} 
		catch(Exception e) {
			// Any failure in parsing or setup closes the screen with a fade instead of leaving it
			// half built.
			e.printStackTrace();
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	@Override
	public Product getProduct() {
		return product;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button closes the screen with the same fade animation, and the item is still
		// passed on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);	
		}
		
		return super.onOptionsItemSelected(item);		
	}

}
