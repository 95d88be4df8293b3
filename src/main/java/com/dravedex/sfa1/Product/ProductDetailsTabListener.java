package com.dravedex.sfa1.Product;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

/**
 * Moves the details pager to the position of the tab that was selected or reselected.
 */
class ProductDetailsTabListener implements TabLayout.OnTabSelectedListener {
    private final ActivityProductDetails activity;
    private final ViewPager pager;

    ProductDetailsTabListener(ActivityProductDetails activity, ViewPager pager) {
        this.activity = activity;
        this.pager = pager;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        pager.setCurrentItem(tab.getPosition());
    }
}
