package com.dravedex.sfa1.Survey_Old;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

/**
 * Every callback moves the pager to the tab's position. Only c also records that position in
 * ActivitySurveyDetails.selectedTab, which controls whether the options menu is inflated.
 */
class SurveyTabSelectedListener implements TabLayout.c_2 {
    final ActivitySurveyDetails detailsActivity;
    final ViewPager pager;

    SurveyTabSelectedListener(ActivitySurveyDetails detailsActivity, ViewPager pager) {
        this.detailsActivity = detailsActivity;
        this.pager = pager;
    }

    @Override
    public void a(TabLayout.f_2 tab) {
        pager.setCurrentItem(tab.c());
    }

    @Override
    public void b(TabLayout.f_2 tab) {
        pager.setCurrentItem(tab.c());
    }

    @Override
    public void c(TabLayout.f_2 tab) {
        pager.setCurrentItem(tab.c());
        detailsActivity.selectedTab = tab.c();
    }
}
