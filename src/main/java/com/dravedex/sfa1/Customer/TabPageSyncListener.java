package com.dravedex.sfa1.Customer;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

/**
 * Selecting or reselecting a tab moves the pager to that tab's index; leaving a tab moves nothing,
 * so the page follows the tab that is selected.
 */
class TabPageSyncListener implements TabLayout.OnTabSelectedListener
{
    private final ViewPager pager;
    private final ActivityCustomerDetails details;

    TabPageSyncListener(ActivityCustomerDetails details, ViewPager pager) {
        this.details = details;
        this.pager = pager;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tabLayout) {
        pager.setCurrentItem(tabLayout.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tabLayout) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tabLayout) {
        pager.setCurrentItem(tabLayout.getPosition());
    }
}
