/*
 * Supplies the two pages of ActivitySurveyDetails, a details form and a photo gallery, along with
 * their tab titles. Each page receives the survey number as a fragment argument. Only the details
 * page also gets the new-survey flag, so the gallery reads that flag as false.
 */
package com.dravedex.sfa1.Survey_Old;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dravedex.sales.R;

public class SurveyDetailsPagerAdapter extends FragmentPagerAdapter {
    Context context;
    FragmentManager fragmentManager;
    String surveyNo;
    Boolean isNewSurvey;

    /**
     * Its length sets getCount, so adding a page here also needs a matching case in getItem and
     * getPageTitle.
     */
    private String[] pageClassNames = {SurveyDetailsFragment.class.getSimpleName(), SurveyGalleryFragment.class.getSimpleName()};

    public SurveyDetailsPagerAdapter(FragmentManager fm, Context context, String surveyNo, Boolean isNewSurvey) {
        super(fm);
        this.context = context;
        this.fragmentManager = fm;
        this.surveyNo = surveyNo;
        this.isNewSurvey= isNewSurvey;
    }

    @Override
    public int getCount() {
        return pageClassNames.length;
    }

    /**
     * FragmentPagerAdapter calls this only when the FragmentManager does not yet hold a fragment
     * for the position, so the arguments are set once per created page.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment page;
        Bundle bundle = new Bundle();

        switch (position) {
            case 0:
                bundle.putString("SurveyNO", this.surveyNo);
                bundle.putBoolean("IsNewSurveys", isNewSurvey);
                page = new SurveyDetailsFragment();
                break;
            case 1:
                bundle.putString("SurveyNO", this.surveyNo);
                page = new SurveyGalleryFragment();
                break;
            default:
                // getCount() keeps positions within 0 and 1, so this branch is only reached if the count
                // and the cases drift apart.
                return null;
        }
        page.setArguments(bundle);
        return page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return this.context.getString(R.string.title_details);
            case 1:
                return this.context.getString(R.string.title_gallery);
            default:
                return null;
        }
    }
}
