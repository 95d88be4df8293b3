/*
 * Activity that hosts surveys in one content frame. It shows the survey list fragment on first
 * creation, then swaps in a form fragment when the list calls openSurvey. Opening a form puts the
 * list on the back stack, so back or the form's close callback returns to the list. Both fragments
 * reach the activity through the callback interfaces it implements.
 */
package com.dravedex.sfa1.Survey;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dravedex.sales.R;

public class ActivitySurvey extends AppCompatActivity implements
        SurveyListFragment.SurveyOpenListener,
        SurveyFormFragment.SurveyActionListener
{
    /**
     * The last fragment this activity created; back navigation does not update it, so it can
     * differ from the fragment on screen.
     */
    Fragment currentFragment;
    public static String surveyTag = SurveyFormFragment.class.getSimpleName();

    private void showSurveyFragment(){

        // Create fragment
        currentFragment = SurveyListFragment.newInstance();

        // Navigate to fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // No back stack entry is added here, so pressing back from the list leaves the activity.
        transaction.replace(R.id.frame_content, currentFragment);
        transaction.commit();
    }

    @Override
    public void openSurvey(int surveyInstanceId, int themeId) {

        // Create fragment and give it an argument specifying survey page
        currentFragment = SurveyFormFragment.newInstance(surveyInstanceId, themeId);

        // Navigate to fragment and keep the list on the back stack
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_content, currentFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void close() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);

        Toolbar toolbar = (Toolbar) findViewById(R.id.survey_toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.title_survey);

        // Show survey fragment
        if (savedInstanceState == null) {
            // Skipped on recreation because the fragment manager restores the fragment already
            // shown; adding another would create a second list.
            showSurveyFragment();
        }
    }
}
