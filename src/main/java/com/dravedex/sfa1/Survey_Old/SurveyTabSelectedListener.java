package com.dravedex.sfa1.Survey_Old;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

/**
 * Every callback moves the pager to the tab's position. Only onTabReselected also records that position in
 * ActivitySurveyDetails.selectedTab, which controls whether the options menu is inflated.
 */
class SurveyTabSelectedListener implements TabLayout.OnTabSelectedListener {
    final ActivitySurveyDetails detailsActivity;
    final ViewPager pager;

    SurveyTabSelectedListener(ActivitySurveyDetails detailsActivity, ViewPager pager) {
        this.detailsActivity = detailsActivity;
        this.pager = pager;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        pager.setCurrentItem(tab.getPosition());
        detailsActivity.selectedTab = tab.getPosition();
    }
}
