package com.dravedex.sfa1.Customer;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

/**
 * All three tab callbacks move the pager to the same index taken from the tab, so the page follows
 * the tab whichever callback fires.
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
        pager.setCurrentItem(tabLayout.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tabLayout) {
        pager.setCurrentItem(tabLayout.getPosition());
    }
}
