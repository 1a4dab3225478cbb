package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for ViewPagerIndicator's title indicator (the served 2.4.1 is an apklib built on the
 * old support ViewPager): shows the title of the pager's current page.
 */
public class TitlePageIndicator extends TextView implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(18);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * A pager without an adapter shows an empty title here, unlike ViewPagerIndicator, whose
     * setViewPager throws IllegalStateException.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        showTitle(item);
    }

    public void notifyDataSetChanged() {
        showTitle(viewPager.getCurrentItem());
    }

    private void showTitle(int position) {
        PagerAdapter adapter = viewPager.getAdapter();
        setText(adapter != null && position < adapter.getCount() ? adapter.getPageTitle(position) : "");
    }

    @Override
    public void onPageSelected(int position) {
        showTitle(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
