package com.dravedex.sfa1.Expenses;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

/**
 * Selecting or reselecting a tab moves the pager to that tab's position, so it always shows its
 * page.
 */
class TabPagerSync implements TabLayout.OnTabSelectedListener {

    final ActivityExpenseDetailsMain2 activity;
    final ViewPager pager;

    TabPagerSync(ActivityExpenseDetailsMain2 activity, ViewPager pager) {
        this.activity = activity;
        this.pager = pager;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Moving the pager back to the tab being left would select that tab again, and so on.
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        pager.setCurrentItem(tab.getPosition());
    }
}
