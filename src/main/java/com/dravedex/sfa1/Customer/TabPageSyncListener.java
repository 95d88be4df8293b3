package com.dravedex.sfa1.Customer;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

/**
 * All three tab callbacks move the pager to the same index taken from the tab, so the page follows
 * the tab whichever callback fires.
 */
class TabPageSyncListener implements TabLayout.c_2
{
    private final ViewPager pager;
    private final ActivityCustomerDetails details;

    TabPageSyncListener(ActivityCustomerDetails details, ViewPager pager) {
        this.details = details;
        this.pager = pager;
    }

    @Override
    public void a(TabLayout.f_2 tabLayout) {
        pager.setCurrentItem(tabLayout.c());
    }

    @Override
    public void b(TabLayout.f_2 tabLayout) {
        pager.setCurrentItem(tabLayout.c());
    }

    @Override
    public void c(TabLayout.f_2 tabLayout) {
        pager.setCurrentItem(tabLayout.c());
    }
}
