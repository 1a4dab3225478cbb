package lt.solderel.android.gifty;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import lt.solderel.android.gifty.entities.Product;

// Provides product fragments for ViewPager
public class ProductPagerFragmentAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Product> products;

    // Constructor
    public ProductPagerFragmentAdapter(final FragmentManager supportFragmentManager, final ArrayList<Product> products) {
        super(supportFragmentManager);

        // Save products
        this.products = products;
    }

    @NonNull
    @Override
    public Fragment getItem(final int i) {
        // Wrap the page index around the product list to fake an endless scroll
        final int position = i % products.size();

        // Return product fragment
        return ProductPagerFragment.newInstance(products.get(position), position);
    }

    @Override
    public int getCount() {
        // The product list is repeated ten times to fake an endless scroll
        return products.size() * 10;
    }

    @Override
    public CharSequence getPageTitle(final int i) {
        // Wrap the page index around the product list to fake an endless scroll
        final int position = i % products.size();

        // Get tab title
        final String title = products.get(position).name;

        // Return title; if too long, return shortened version
        return (title.length() > 15 ? title.substring(0, 13) + "..." : title);
    }
}
