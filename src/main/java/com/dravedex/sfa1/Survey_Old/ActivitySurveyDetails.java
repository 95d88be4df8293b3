/*
 * Shows one survey as two tabs, details and gallery, for the survey number and new-or-existing
 * flag passed in the launching intent's extras. onCreate reads those extras and hands them to
 * SurveyDetailsPagerAdapter, which passes them on to each page as fragment arguments. The tab
 * listener moves the pager and, on reselection, updates selectedTab, which decides whether the
 * options menu is inflated. The toolbar's up arrow and the previous button both route to
 * onBackPressed.
 */
package com.dravedex.sfa1.Survey_Old;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;

import com.dravedex.sales.R;

public class ActivitySurveyDetails extends AppCompatActivity {

    private Button previousButton;
    String surveyNo = "";
    /**
     * Tab index read by onCreateOptionsMenu; it starts at 0, so the survey menu is inflated when
     * the screen first opens.
     */
    int selectedTab;
    Boolean isNewSurvey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surveydetails);

        Toolbar toolbar = (Toolbar) findViewById(R.id.survey_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.surveydetails);

        previousButton = (Button) findViewById(R.id.button_previous);
        previousButton.setOnClickListener(new SurveyDetailsBackListener(this));

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // These keys must match the ones written by ActivitySurveyMain.AddNewSurvey and by
            // SurveyCardAdapter's card click; a missing boolean key reads as false.
            surveyNo = extras.getString("SurveyNO");
            isNewSurvey = extras.getBoolean("IsNewSurveys");
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.vpagerSurveyDetails);
        viewPager.setAdapter(new SurveyDetailsPagerAdapter(getSupportFragmentManager(), this, surveyNo, isNewSurvey));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setOnTabSelectedListener(new SurveyTabSelectedListener(this, viewPager));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (selectedTab == 0) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.options_surveys, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
